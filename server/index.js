// The life3 backend: Parse Server with the app's Cloud Code, on PostgreSQL.
// Settings come from the environment; the defaults fit this machine (see server/backend.sh).
const fs = require('fs');
const path = require('path');

const env = process.env;
const port = env.PORT || 1337;
const mount = env.PARSE_MOUNT || '/parse';
const masterKey = env.PARSE_MASTER_KEY || 'life3-master';
const dataDir = env.LIFE3_DATA || '/tmp/life3';

// Run-time data (uploaded files under files/, Parse Server's logs/) goes to the data folder:
// both are relative to the working folder, which must be set before Parse Server loads.
fs.mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const mailAdapter = require('../stubs/mail-adapter');
const pushAdapter = require('../stubs/push-adapter');
const analyticsAdapter = require('../stubs/analytics-adapter');

const parseServer = new ParseServer({
  appId: env.PARSE_APP_ID || 'life3',
  clientKey: env.PARSE_CLIENT_KEY || 'life3-client',
  masterKey,
  databaseURI: env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5434/life3',
  serverURL: `http://127.0.0.1:${port}${mount}`,
  publicServerURL: env.PUBLIC_SERVER_URL || `http://127.0.0.1:${port}${mount}`,
  appName: 'life3',
  cloud: path.join(__dirname, 'cloud/main.js'),
  // The app creates Person, Post and the other classes from the client.
  allowClientClassCreation: true,
  filesAdapter: new FSFilesAdapter(),
  // The sign-up screen uploads the profile photo before the account exists.
  fileUpload: { enableForPublic: true },
  emailAdapter: mailAdapter,
  push: { adapter: pushAdapter },
  analyticsAdapter,
});

const app = express();

// The app sends its pushes itself (app id + client key), as its original backend allowed
// client push; Parse Server takes POST /push only with the master key, so add it here.
app.post(`${mount}/push`, (req, res, next) => {
  req.headers['x-parse-master-key'] = masterKey;
  next();
});

parseServer.start().then(() => {
  app.use(mount, parseServer.app);
  app.listen(port, '127.0.0.1', () => console.log(`life3 backend on http://127.0.0.1:${port}${mount}`));
});
