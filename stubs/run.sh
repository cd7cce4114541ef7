#!/usr/bin/env bash
# Starts the stand-ins from stubs/ (MongoDB, the Quorum node and the token introspection
# endpoint), runs the command given as arguments, and stops them when it ends. Settings pass
# through to them: MONGO_PORT, NODE_PORT, NODE_USER, NODE_PASSWORD, NODE_IPC, NODE_BLOCK_TIME,
# INTROSPECTION_PORT, INTROSPECTION_CLIENT_ID, INTROSPECTION_CLIENT_SECRET.
# Example: bash stubs/run.sh java -jar explorer/target/explorer-1.0.0.jar
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
export MONGO_PORT=${MONGO_PORT:-27017} NODE_PORT=${NODE_PORT:-22000} INTROSPECTION_PORT=${INTROSPECTION_PORT:-22100}

[ -f "$here/mongo/target/mongo-stand-in.jar" ] || mvn -q -B -f "$here/../pom.xml" -pl stubs/mongo -am install -DskipTests
[ -d "$here/node/node_modules/ganache" ] || (cd "$here/node" && npm ci --no-audit --no-fund)

# A copy, so that a build running under this script can rewrite the jar in target/
jar=$(mktemp -d)/mongo-stand-in.jar
cp "$here/mongo/target/mongo-stand-in.jar" "$jar"
java -jar "$jar" & mongo=$!
node "$here/node/node.js" & node=$!
node "$here/introspection.js" & introspection=$!
trap 'kill $mongo $node $introspection 2>/dev/null || true' EXIT

for port in "$MONGO_PORT" "$NODE_PORT" "$INTROSPECTION_PORT"; do
  for _ in $(seq 1 120); do
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
    sleep 0.5
  done
done
"$@"
