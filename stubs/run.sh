#!/bin/bash
# Starts the stub server (stubs/server/StubServer.java), starts the app from its launcher under
# Robolectric (Demarrage), which prints the tabs and their rows, then stops the server.
cd "$(dirname "$0")/.."
java stubs/server/StubServer.java &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null && break; sleep 0.2; done
mvn -B test -Dtest=Demarrage -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -a '^== \|^  \|ERROR\|FAIL'
exit "${PIPESTATUS[0]}"
