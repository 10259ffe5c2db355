// STAND-IN: no push can reach a device from this machine. This push adapter for Parse Server
// writes each push as one JSON line {userIDs: [the target installations' userID], data}
// to $LIFE3_DATA/pushes.jsonl instead of delivering it.
const fs = require('fs');
const path = require('path');

const file = path.join(process.env.LIFE3_DATA || '/tmp/life3', 'pushes.jsonl');

module.exports = {
  // The Android SDK registers its installations with deviceType "android".
  getValidPushTypes() {
    return ['android'];
  },

  // One result per installation, so that Parse Server counts the push as sent.
  send(body, installations) {
    const userIDs = installations.map(installation => installation.userID);
    fs.appendFileSync(file, JSON.stringify({ userIDs, data: body.data }) + '\n');
    return Promise.resolve(installations.map(installation => ({
      transmitted: true,
      device: { deviceType: installation.deviceType, deviceToken: installation.deviceToken },
    })));
  },
};
