// Rules of the Cloud Code functions, against the running backend (start it with server/backend.sh).
const { test, before } = require('node:test');
const assert = require('node:assert/strict');

const URL = process.env.PUBLIC_SERVER_URL || 'http://127.0.0.1:1337/parse';
const RUN = Date.now().toString(36);
const MASTER = { 'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY || 'life3-master' };
const CLIENT = { 'X-Parse-Client-Key': process.env.PARSE_CLIENT_KEY || 'life3-client' };

async function rest(method, path, body, keys = MASTER) {
  const response = await fetch(URL + path, {
    method,
    headers: { 'X-Parse-Application-Id': process.env.PARSE_APP_ID || 'life3', 'Content-Type': 'application/json', ...keys },
    body: body && JSON.stringify(body),
  });
  return response.json();
}

// Calls a cloud function as the app does (client key, no session).
const call = (name, params) => rest('POST', `/functions/${name}`, params, CLIENT);

const find = async (className, where) =>
  (await rest('GET', `/classes/${className}?where=${encodeURIComponent(JSON.stringify(where))}`)).results;

async function batch(className, rows) {
  const requests = rows.map(body => ({ method: 'POST', path: `/parse/classes/${className}`, body }));
  return (await rest('POST', '/batch', { requests })).map(r => r.success.objectId);
}

// Makes the people named in `parents` ("child:parent,parent ..." or just "person") and
// `partners` ("a-b ...");
// returns name -> objectId and objectId -> name.
async function makeFamily(parents, partners) {
  const links = parents.split(' ').filter(Boolean).map(s => s.split(/[:,]/));
  const couples = partners.split(' ').filter(Boolean).map(s => s.split('-'));
  const names = [...new Set([...links.flat(), ...couples.flat()])];
  const idList = await batch('Person', names.map(n => ({ Name: n, Lastname: RUN })));
  const id = Object.fromEntries(names.map((n, i) => [n, idList[i]]));
  const name = Object.fromEntries(names.map((n, i) => [idList[i], n]));
  await batch('ParentRelation', links.flatMap(([child, ...ps]) => ps.map(p => ({ parentID: id[p], childID: id[child] }))));
  await batch('PartnerRelation', couples.flatMap(([a, b]) =>
    [{ partner1ID: id[a], partner2ID: id[b] }, { partner1ID: id[b], partner2ID: id[a] }]));
  return { id, name };
}

const SAME_PARENTS = ['siblings', 'uncles', 'greatUncles'];

// Group -> sorted "member<masterID,relationOption" by name (the two parents sorted where their
// order is free); checks the entries' shape and that peopleObjects holds everyone.
function byName(result, name) {
  const people = new Set(result.peopleObjects.map(p => p.__type === 'Object' && p.className === 'Person' && p.objectId));
  const groups = {};
  for (const [key, value] of Object.entries(result.familyTree)) {
    groups[key] = [value].flat().map(e => {
      for (const k of ['userID', 'masterID', 'relationOption', 'relationType']) assert.equal(typeof e[k], 'string', `${key}.${k}`);
      assert.ok(people.has(e.userID), `Person of ${key} ${name[e.userID]}`);
      const refs = [e.masterID, e.relationOption].filter(Boolean).map(i => name[i]);
      return `${name[e.userID]}<${(SAME_PARENTS.includes(key) ? refs.sort() : refs).join(',')}`;
    }).sort();
  }
  return groups;
}

let big;
before(async () => {
  big = await makeFamily(
    'F:GF1,GM1 M:GF2,GM2 GF1:GGF,GGM R:F,M S:F,M H:F U:GF1,GM1 HU:GF1 GU:GGF,GGM ' +
    'C:R,Ra G:C,Cp GC:G,Gp N:S,Sp GN:N,Np K:U,Up KC:K,Kp PC:GU,GUP',
    'F-M GF1-GM1 GF2-GM2 GGF-GGM R-Ra C-Cp G-Gp S-Sp N-Np U-Up K-Kp GU-GUP');
});

test('getTreeForUser: every group with its members, masterID and relationOption', async () => {
  const { id, name } = big;
  const { result } = await call('getTreeForUser', { userID: id.R });
  assert.deepEqual(byName(result, name), {
    user: ['R<R'],
    partners: ['Ra<R'],
    children: ['C<R,Ra'],
    childPartners: ['Cp<C'],
    grandchildren: ['G<C,Cp'],
    grandchildrenPartners: ['Gp<G'],
    greatchildren: ['GC<G,Gp'],
    parents: ['F<R', 'M<R'],
    siblings: ['S<F,M'],
    siblingsInLaw: ['Sp<S'],
    niblings: ['N<S,Sp'],
    niblingsPartners: ['Np<N'],
    grandNiblings: ['GN<N,Np'],
    grandparents: ['GF1<F', 'GF2<M', 'GM1<F', 'GM2<M'],
    uncles: ['U<GF1,GM1'],
    unclePartners: ['Up<U'],
    cousins: ['K<U,Up'],
    cousinPartners: ['Kp<K'],
    cousinsChilds: ['KC<K,Kp'],
    greatparents: ['GGF<GF1', 'GGM<GF1'],
    greatUncles: ['GU<GGF,GGM'],
    greatUnclePartners: ['GUP<GU'],
    parentsCousins: ['PC<GU,GUP'],
  });
});

test('siblings and uncles need both parents', async () => {
  const { id, name } = big;
  // H has only F as parent: not R's sibling, and has no siblings itself; HU has only GF1.
  const tree = byName((await call('getTreeForUser', { userID: id.H })).result, name);
  assert.deepEqual(tree.siblings, []);
  assert.deepEqual(tree.parents, ['F<H']);
  const ofR = byName((await call('getTreeForUser', { userID: id.R })).result, name);
  assert.ok(!ofR.siblings.some(e => e.startsWith('H<')));
  assert.ok(!ofR.uncles.some(e => e.startsWith('HU<')));
  // F's children: H has no other parent, so its relationOption is "".
  const ofF = byName((await call('getTreeForUser', { userID: id.F })).result, name);
  assert.deepEqual(ofF.children, ['H<F', 'R<F,M', 'S<F,M']);
});

test('parents who are siblings: nobody twice, root not among siblings, parents not among uncles', async () => {
  const { id, name } = await makeFamily('F:A,B M:A,B U:A,B R:F,M S:F,M', 'A-B F-M');
  const { result } = await call('getTreeForUser', { userID: id.R });
  const tree = byName(result, name);
  assert.deepEqual(tree.siblings, ['S<F,M']);
  assert.deepEqual(tree.uncles, ['U<A,B']);
  assert.deepEqual(tree.grandparents.map(e => e.split('<')[0]), ['A', 'B']);
  for (const [key, list] of Object.entries(result.familyTree)) {
    if (Array.isArray(list)) assert.equal(new Set(list.map(e => e.userID)).size, list.length, key);
  }
});

test('getSmallTreeForUser: user, partners, children and parents only', async () => {
  const { id, name } = big;
  const { result } = await call('getSmallTreeForUser', { userID: id.R });
  assert.deepEqual(byName(result, name), {
    user: ['R<R'], partners: ['Ra<R'], children: ['C<R,Ra'], parents: ['F<R', 'M<R'],
  });
});

test('getSmallTreeForUser: one partner of a root with two; getTreeForUser keeps both', async () => {
  const { id, name } = await makeFamily('A:R,P1 B:R,P2', 'R-P1 R-P2');
  const small = byName((await call('getSmallTreeForUser', { userID: id.R })).result, name);
  assert.equal(small.partners.length, 1);
  assert.deepEqual(small.children, ['A<R,P1', 'B<R,P2']);
  const full = byName((await call('getTreeForUser', { userID: id.R })).result, name);
  assert.deepEqual(full.partners, ['P1<R', 'P2<R']);
});

test('a Post keeps its comments in the order added, repeats included', async () => {
  const [post] = await batch('Post', [{ legenda: RUN }]);
  const sent = ['oi', 'b', 'a', 'oi', 'z', 'c', 'y', 'd', 'x'].map(text => ['P', text]);
  for (const comment of sent) {
    await rest('PUT', `/classes/Post/${post}`, { comments: { __op: 'Add', objects: [comment] } }, CLIENT);
  }
  assert.deepEqual((await rest('GET', `/classes/Post/${post}`)).comments, sent);
});

const params = first => ({
  firstName: first, lastName: RUN, gender: 'Feminino', dateOfBirth: '5/3/1990',
  localOfBirth: 'Porto', localOfResidence: 'Lisboa', email: `${first}@${RUN}.pt`, img_url: 'notposted',
});

const partnerRows = async (a, b) =>
  (await find('PartnerRelation', { $or: [{ partner1ID: a, partner2ID: b }, { partner1ID: b, partner2ID: a }] })).length;

test('createParent: first parent, second parent as its partner, a third refused', async () => {
  const { id } = await makeFamily('X', '');

  const first = (await call('createParent', { parentParams: params('Ana'), childId: id.X })).result.object;
  assert.deepEqual([first.__type, first.className], ['Object', 'ParentRelation']);
  assert.equal(first.childID, id.X);
  const [ana] = await find('Person', { objectId: first.parentID });
  assert.deepEqual(
    [ana.Name, ana.Lastname, ana.Gender, ana.DateOfBirth, ana.LocalOfBirth, ana.LocalOfResidence, ana.Email, ana.ProfilePhotoUrl, ana.userID],
    ['Ana', RUN, 'Feminino', '5/3/1990', 'Porto', 'Lisboa', `Ana@${RUN}.pt`, 'notposted', undefined]);
  assert.deepEqual(ana.ACL, { '*': { read: true, write: true } });

  const second = (await call('createParent', { parentParams: params("Ana's Partner"), childId: id.X })).result.object;
  assert.equal(second.className, 'PartnerRelation');
  assert.equal(second.partner1ID, first.parentID);
  assert.equal(await partnerRows(first.parentID, second.partner2ID), 2);
  const parents = await find('ParentRelation', { childID: id.X });
  assert.deepEqual(parents.map(r => r.parentID).sort(), [first.parentID, second.partner2ID].sort());

  const third = await call('createParent', { parentParams: params('Bia'), childId: id.X });
  assert.ok(third.error);
  assert.equal((await find('ParentRelation', { childID: id.X })).length, 2);
  assert.equal((await find('Person', { Name: 'Bia', Lastname: RUN })).length, 0);
});

test('createPartner: new partner linked both ways', async () => {
  const { id } = await makeFamily('X', '');
  const row = (await call('createPartner', { partnerParams: params('Rui'), otherPartnerId: id.X })).result.object;
  assert.equal(row.className, 'PartnerRelation');
  assert.equal(row.partner1ID, id.X);
  assert.equal((await find('Person', { objectId: row.partner2ID }))[0].Name, 'Rui');
  assert.equal(await partnerRows(id.X, row.partner2ID), 2);
});

test('createChild: one ParentRelation per parent', async () => {
  const { id } = await makeFamily('', 'P1-P2');
  const row = (await call('createChild', { childParams: params('Lia'), parent1Id: id.P1, parent2Id: id.P2 })).result.object;
  assert.equal(row.className, 'ParentRelation');
  assert.equal((await find('Person', { objectId: row.childID }))[0].Name, 'Lia');
  const parents = await find('ParentRelation', { childID: row.childID });
  assert.deepEqual(parents.map(r => r.parentID).sort(), [id.P1, id.P2].sort());
});
