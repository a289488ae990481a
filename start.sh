#!/usr/bin/env bash
# The start command: builds the app, then runs it from Start under Robolectric beside the
# store-server stand-in (stubs/). Commands on standard input: see src/test/java/galronor/LaunchSession.java.
#   ./start.sh                 run with the device's SemoorII folder as the last run left it
#   ./start.sh --fresh         a device without SemoorII: the app installs its first-run data and exits
#   ./start.sh --seconds N     run for N seconds when no input comes (default 60)
set -euo pipefail
cd "$(dirname "$0")"
opts=()
while [ $# -gt 0 ]; do
  case "$1" in
    --fresh) opts+=(-Dstart.fresh=true) ;;
    --seconds) opts+=(-Dstart.seconds="$2"); shift ;;
    *) opts+=("$1") ;;
  esac
  shift
done
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
mkdir -p target/run
cd target/run
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -Dbasedir="$(cd ../.. && pwd)" "${opts[@]}" \
  -cp "../test-classes:../classes:$(cat ../cp.txt)" galronor.LauncherMain
