/*
 * Stand-in for a Quorum node (stubs/): ganache does the chain's real work in-process, and this
 * script serves its JSON-RPC on this machine and adds what a Quorum party node does for private
 * transactions (privateFor, eth_getQuorumPayload). Not a Quorum node: no consensus, no peers.
 * Settings: NODE_HOST (127.0.0.1), NODE_PORT (22000), NODE_USER and NODE_PASSWORD (HTTP basic
 * credentials demanded when set), NODE_IPC (a Unix socket path also served when set),
 * NODE_BLOCK_TIME (seconds between blocks; 0 mines each transaction at once).
 */
const http = require("http");
const net = require("net");
const fs = require("fs");
const crypto = require("crypto");
const ganache = require("ganache");

const env = process.env;
const provider = ganache.provider({
  chain: { hardfork: "petersburg" },
  wallet: { deterministic: true },
  miner: { blockTime: Number(env.NODE_BLOCK_TIME || 0) },
  logging: { quiet: true }
});

// Private payloads by their SHA3-512 hash, and the hash each private transaction carries.
const payloads = new Map();
const privateInputs = new Map();

function asParty(tx) {
  if (tx && typeof tx === "object" && privateInputs.has(tx.hash)) {
    const v = parseInt(tx.v, 16);
    const recovery = v >= 35 ? (v - 35) % 2 : v - 27;
    return { ...tx, input: privateInputs.get(tx.hash), v: "0x" + (37 + recovery).toString(16) };
  }
  return tx;
}

async function call({ method, params = [] }) {
  switch (method) {
    case "eth_sendTransaction": {
      const { privateFor, privateFrom, ...tx } = params[0];
      const hash = await provider.request({ method, params: [tx] });
      if (privateFor) {
        const payload = (tx.data || "0x").slice(2).toLowerCase();
        const key = "0x" + crypto.createHash("sha3-512").update(Buffer.from(payload, "hex")).digest("hex");
        payloads.set(key, payload);
        privateInputs.set(hash, key);
      }
      return hash;
    }
    case "eth_getQuorumPayload":
      return "0x" + (payloads.get(String(params[0]).toLowerCase()) || "");
    case "eth_getTransactionByHash":
      return asParty(await provider.request({ method, params }));
    case "eth_getBlockByNumber":
    case "eth_getBlockByHash": {
      const block = await provider.request({ method, params });
      return block && { ...block, transactions: block.transactions.map(asParty) };
    }
    default:
      return provider.request({ method, params });
  }
}

async function answer(request) {
  try {
    return { jsonrpc: "2.0", id: request.id, result: await call(request) };
  } catch (e) {
    return { jsonrpc: "2.0", id: request.id, error: { code: e.code || -32000, message: e.message } };
  }
}

async function handle(body) {
  const request = JSON.parse(body);
  return JSON.stringify(Array.isArray(request) ? await Promise.all(request.map(answer)) : await answer(request));
}

const credentials = env.NODE_USER
  ? "Basic " + Buffer.from(env.NODE_USER + ":" + (env.NODE_PASSWORD || "")).toString("base64")
  : null;

const host = env.NODE_HOST || "127.0.0.1";
const port = Number(env.NODE_PORT || 22000);
http.createServer((req, res) => {
  if (credentials && req.headers.authorization !== credentials) {
    res.writeHead(401, { "WWW-Authenticate": 'Basic realm="quorum"' });
    return res.end();
  }
  let body = "";
  req.on("data", (chunk) => (body += chunk));
  req.on("end", async () => {
    try {
      const out = await handle(body);
      res.writeHead(200, { "Content-Type": "application/json" });
      res.end(out);
    } catch (e) {
      res.writeHead(400);
      res.end(e.message);
    }
  });
}).listen(port, host, () => console.log(`Quorum node stand-in on http://${host}:${port}`));

if (env.NODE_IPC) {
  if (fs.existsSync(env.NODE_IPC)) fs.unlinkSync(env.NODE_IPC);
  net.createServer((socket) => {
    let buffered = "";
    socket.on("data", async (chunk) => {
      buffered += chunk;
      let body;
      try {
        JSON.parse(buffered);
        body = buffered;
        buffered = "";
      } catch (e) {
        return; // the request is not complete yet
      }
      socket.write((await handle(body)) + "\n");
    });
  }).listen(env.NODE_IPC, () => console.log(`Quorum node stand-in on ${env.NODE_IPC}`));
}
