/*
 * Stand-in for an OAuth2 sign-in service's token introspection endpoint (stubs/), for the
 * explorer's security.oauth2.resource.token-introspection-uri. Not a sign-in service: it issues
 * nothing and checks no signature. It answers POST (form fields token, token_type_hint) only for
 * the configured client given as HTTP basic credentials (401 otherwise), with
 * {"active": true|false, "sub": ...}: active when the token is a well-formed JWT whose exp, if
 * present, is in the future.
 * Settings: INTROSPECTION_HOST (127.0.0.1), INTROSPECTION_PORT (22100),
 * INTROSPECTION_CLIENT_ID (explorer), INTROSPECTION_CLIENT_SECRET (explorer-secret).
 */
const http = require("http");

const env = process.env;
const client = "Basic " + Buffer.from((env.INTROSPECTION_CLIENT_ID || "explorer") + ":" +
  (env.INTROSPECTION_CLIENT_SECRET || "explorer-secret")).toString("base64");

function claimsOf(token) {
  const parts = String(token || "").split(".");
  if (parts.length !== 3) return null;
  try {
    const claims = JSON.parse(Buffer.from(parts[1], "base64url").toString("utf8"));
    return claims && typeof claims === "object" ? claims : null;
  } catch (e) {
    return null;
  }
}

const host = env.INTROSPECTION_HOST || "127.0.0.1";
const port = Number(env.INTROSPECTION_PORT || 22100);
http.createServer((req, res) => {
  if (req.method !== "POST" || req.headers.authorization !== client) {
    res.writeHead(401, { "WWW-Authenticate": 'Basic realm="introspection"' });
    return res.end();
  }
  let body = "";
  req.on("data", (chunk) => (body += chunk));
  req.on("end", () => {
    const claims = claimsOf(new URLSearchParams(body).get("token"));
    const active = claims !== null && (claims.exp === undefined || claims.exp * 1000 > Date.now());
    res.writeHead(200, { "Content-Type": "application/json" });
    res.end(JSON.stringify(active ? { active, sub: claims.sub } : { active }));
  });
}).listen(port, host, () => console.log(`Token introspection stand-in on http://${host}:${port}`));
