// Cloud Code of life3: the family tree (getTreeForUser, getSmallTreeForUser) and the creation
// of relatives (createParent, createPartner, createChild).
// Every id here is a Person objectId. Relations: ParentRelation {parentID, childID}, one row per
// parent and child; PartnerRelation {partner1ID, partner2ID}, one row in each direction.

// The tree is also read before login (getSmallTreeForUser), so queries use the master key.
const MASTER = { useMasterKey: true };

// ---------- Family tree ----------

// Parents, children and partners of the people loaded so far, read in batches.
class Family {
  constructor() {
    this.parentsOf = new Map();
    this.childrenOf = new Map();
    this.partnersOf = new Map();
  }

  async load(ids) {
    const missing = [...new Set(ids)].filter(id => !this.parentsOf.has(id));
    if (!missing.length) return;
    for (const id of missing) {
      this.parentsOf.set(id, []);
      this.childrenOf.set(id, []);
      this.partnersOf.set(id, []);
    }
    await Promise.all([
      this.fill(this.parentsOf, 'ParentRelation', 'childID', 'parentID', missing),
      this.fill(this.childrenOf, 'ParentRelation', 'parentID', 'childID', missing),
      this.fill(this.partnersOf, 'PartnerRelation', 'partner1ID', 'partner2ID', missing),
    ]);
  }

  async fill(map, className, key, other, ids) {
    const rows = await new Parse.Query(className).containedIn(key, ids).limit(100000).find(MASTER);
    for (const row of rows) {
      const list = map.get(row.get(key));
      if (!list.includes(row.get(other))) list.push(row.get(other));
    }
  }

  parents(id) { return this.parentsOf.get(id); }
  children(id) { return this.childrenOf.get(id); }
  partners(id) { return this.partnersOf.get(id); }
}

function entry(userID, masterID, relationOption, relationType) {
  return { userID, masterID, relationOption, relationType };
}

const ids = group => group.map(e => e.userID);

// Keeps each person once in a group (the first entry found), leaving out the excluded ids.
function once(entries, exclude = []) {
  const seen = new Set(exclude);
  return entries.filter(e => !seen.has(e.userID) && seen.add(e.userID));
}

// Partners of each person; masterID is that person.
async function partnersGroup(family, people, type) {
  await family.load(people);
  return once(people.flatMap(x => family.partners(x).map(p => entry(p, x, '', type))));
}

// Children of each person; masterID is that person, relationOption the child's other parent.
async function childrenGroup(family, people, type) {
  await family.load(people);
  const pairs = people.flatMap(x => family.children(x).map(child => [child, x]));
  await family.load(pairs.map(([child]) => child));
  return once(pairs.map(([child, x]) =>
    entry(child, x, family.parents(child).find(p => p !== x) || '', type)));
}

// Parents of each person; masterID is that person.
async function parentsGroup(family, people, type) {
  await family.load(people);
  return once(people.flatMap(x => family.parents(x).map(p => entry(p, x, '', type))));
}

// Other children of both parents of each person (siblings, uncles, great-uncles), never one of
// the people themselves; masterID and relationOption are the two parents. A person without
// two parents has none.
async function siblingsGroup(family, people, type) {
  await family.load(people);
  const couples = people.map(x => family.parents(x)).filter(parents => parents.length === 2);
  await family.load(couples.flat());
  return once(couples.flatMap(([a, b]) => family.children(a)
    .filter(child => family.children(b).includes(child))
    .map(child => entry(child, a, b, type))), people);
}

async function familyTree(root, small) {
  const family = new Family();
  const tree = { user: entry(root, root, '', 'user') };
  tree.partners = await partnersGroup(family, [root], 'partners');
  tree.children = await childrenGroup(family, [root], 'children');
  tree.parents = await parentsGroup(family, [root], 'parents');
  // The invite preview (ConfirmaArvore) draws a node with one partner at most: the first found.
  if (small) return { ...tree, partners: tree.partners.slice(0, 1) };

  tree.childPartners = await partnersGroup(family, ids(tree.children), 'childPartners');
  tree.grandchildren = await childrenGroup(family, ids(tree.children), 'grandchildren');
  tree.grandchildrenPartners = await partnersGroup(family, ids(tree.grandchildren), 'grandchildrenPartners');
  tree.greatchildren = await childrenGroup(family, ids(tree.grandchildren), 'greatchildren');

  tree.siblings = await siblingsGroup(family, [root], 'siblings');
  tree.siblingsInLaw = await partnersGroup(family, ids(tree.siblings), 'siblingsInLaw');
  tree.niblings = await childrenGroup(family, ids(tree.siblings), 'niblings');
  tree.niblingsPartners = await partnersGroup(family, ids(tree.niblings), 'niblingsPartners');
  tree.grandNiblings = await childrenGroup(family, ids(tree.niblings), 'grandNiblings');

  tree.grandparents = await parentsGroup(family, ids(tree.parents), 'grandparents');
  tree.uncles = await siblingsGroup(family, ids(tree.parents), 'uncles');
  tree.unclePartners = await partnersGroup(family, ids(tree.uncles), 'unclePartners');
  tree.cousins = await childrenGroup(family, ids(tree.uncles), 'cousins');
  tree.cousinPartners = await partnersGroup(family, ids(tree.cousins), 'cousinPartners');
  tree.cousinsChilds = await childrenGroup(family, ids(tree.cousins), 'cousinsChilds');

  tree.greatparents = await parentsGroup(family, ids(tree.grandparents), 'greatparents');
  tree.greatUncles = await siblingsGroup(family, ids(tree.grandparents), 'greatUncles');
  tree.greatUnclePartners = await partnersGroup(family, ids(tree.greatUncles), 'greatUnclePartners');
  tree.parentsCousins = await childrenGroup(family, ids(tree.greatUncles), 'parentsCousins');
  return tree;
}

// The tree with the Person objects of everyone in it; entries whose Person is gone are left out.
async function treeResult(root, small) {
  const tree = await familyTree(root, small);
  const groups = Object.keys(tree).filter(key => key !== 'user');
  const everyone = [root, ...groups.flatMap(key => ids(tree[key]))];
  const people = await new Parse.Query('Person')
    .containedIn('objectId', [...new Set(everyone)]).limit(100000).find(MASTER);
  const found = new Set(people.map(person => person.id));
  if (!found.has(root)) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Pessoa não encontrada');
  for (const key of groups) tree[key] = tree[key].filter(e => found.has(e.userID));
  return { peopleObjects: people, familyTree: tree };
}

Parse.Cloud.define('getTreeForUser', request => treeResult(request.params.userID, false));

Parse.Cloud.define('getSmallTreeForUser', request => treeResult(request.params.userID, true));

// On PostgreSQL, Parse Server's array "Add" stores the merged array through a DISTINCT, which
// reorders it and drops repeats: a Post's comments are saved whole, in the order they were sent.
Parse.Cloud.beforeSave('Post', request => {
  const post = request.object;
  if (post.op('comments')) post.set('comments', [...post.get('comments')]);
});

// ---------- Creating relatives ----------

// Person column <- key of the person map that the app sends.
const PERSON_COLUMNS = {
  Name: 'firstName',
  Lastname: 'lastName',
  Gender: 'gender',
  DateOfBirth: 'dateOfBirth',
  LocalOfBirth: 'localOfBirth',
  LocalOfResidence: 'localOfResidence',
  Email: 'email',
  ProfilePhotoUrl: 'img_url',
};

// A new Person without an account (userID unset): its objectId is the invite code. Anyone may
// read and write it, so that relatives can edit it and a new account can claim it.
function createPerson(params) {
  const person = new Parse.Object('Person');
  for (const [column, key] of Object.entries(PERSON_COLUMNS)) {
    const value = params && params[key];
    person.set(column, value == null ? '' : String(value));
  }
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  acl.setPublicWriteAccess(true);
  person.setACL(acl);
  return person.save(null, MASTER);
}

function saveRow(className, fields) {
  return new Parse.Object(className).save(fields, MASTER);
}

// Partner rows in both directions; returns the row {partner1ID: a, partner2ID: b}.
async function linkPartners(a, b) {
  const row = await saveRow('PartnerRelation', { partner1ID: a, partner2ID: b });
  await saveRow('PartnerRelation', { partner1ID: b, partner2ID: a });
  return row;
}

// A child has at most two parents. The first parent returns its ParentRelation; the second
// one (the app adds a placeholder right after a real parent) also becomes the first one's
// partner and returns that PartnerRelation, whose partner2ID is the new parent.
Parse.Cloud.define('createParent', async request => {
  const { parentParams, childId } = request.params;
  const rows = await new Parse.Query('ParentRelation').equalTo('childID', childId).find(MASTER);
  if (rows.length >= 2) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Esta pessoa já tem dois pais');
  }
  const parent = await createPerson(parentParams);
  const relation = await saveRow('ParentRelation', { parentID: parent.id, childID: childId });
  if (rows.length === 0) return { object: relation };
  return { object: await linkPartners(rows[0].get('parentID'), parent.id) };
});

Parse.Cloud.define('createPartner', async request => {
  const { partnerParams, otherPartnerId } = request.params;
  const partner = await createPerson(partnerParams);
  return { object: await linkPartners(otherPartnerId, partner.id) };
});

Parse.Cloud.define('createChild', async request => {
  const { childParams, parent1Id, parent2Id } = request.params;
  const child = await createPerson(childParams);
  const relation = await saveRow('ParentRelation', { parentID: parent1Id, childID: child.id });
  if (parent2Id) await saveRow('ParentRelation', { parentID: parent2Id, childID: child.id });
  return { object: relation };
});
