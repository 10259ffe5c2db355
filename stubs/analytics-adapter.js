// STAND-IN: Parse Server's default analytics adapter throws events away. This analytics adapter
// writes each tracked event as one JSON line {name, dimensions} to $LIFE3_DATA/events.jsonl.
const fs = require('fs');
const path = require('path');

const file = path.join(process.env.LIFE3_DATA || '/tmp/life3', 'events.jsonl');

module.exports = {
  appOpened() {
    return Promise.resolve({});
  },

  trackEvent(name, body) {
    fs.appendFileSync(file, JSON.stringify({ name, dimensions: body.dimensions }) + '\n');
    return Promise.resolve({});
  },
};
