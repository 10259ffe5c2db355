// STAND-IN: no mail can leave this machine. This mail adapter for Parse Server writes each mail
// (for example the password-reset mail with its link) as one JSON line {to, subject, text}
// to $LIFE3_DATA/mails.jsonl instead of sending it.
const fs = require('fs');
const path = require('path');

const file = path.join(process.env.LIFE3_DATA || '/tmp/life3', 'mails.jsonl');

module.exports = {
  sendMail({ to, subject, text }) {
    fs.appendFileSync(file, JSON.stringify({ to, subject, text }) + '\n');
    return Promise.resolve();
  },
};
