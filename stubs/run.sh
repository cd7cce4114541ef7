#!/usr/bin/env bash
# Starts the stand-ins from stubs/ (the MongoDB stand-in and the Quorum node stand-in), runs the
# command given as arguments, and stops them when it ends. Settings pass through to them:
# MONGO_PORT, NODE_PORT, NODE_USER, NODE_PASSWORD, NODE_IPC, NODE_BLOCK_TIME.
# Example: bash stubs/run.sh java -jar 005_explorer/target/explorer-1.0.0.jar
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
export MONGO_PORT=${MONGO_PORT:-27017} NODE_PORT=${NODE_PORT:-22000}

[ -f "$here/mongo/target/mongo-stand-in.jar" ] || mvn -q -B -f "$here/../pom.xml" -pl stubs/mongo -am install -DskipTests
[ -d "$here/node/node_modules/ganache" ] || (cd "$here/node" && npm ci --no-audit --no-fund)

java -jar "$here/mongo/target/mongo-stand-in.jar" & mongo=$!
node "$here/node/node.js" & node=$!
trap 'kill $mongo $node 2>/dev/null || true' EXIT

for port in "$MONGO_PORT" "$NODE_PORT"; do
  for _ in $(seq 1 120); do
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
    sleep 0.5
  done
done
"$@"
