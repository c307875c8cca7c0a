#!/bin/sh
# Starts the app as a phone does when its icon is tapped (under Robolectric), runs it for the
# given seconds (default 8), prints the screen on top and writes target/screen.png.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -DincludeScope=test -DexcludeTypes=aar
exec java -Drobolectric.usePreinstrumentedJars=false \
  -Drobolectric.dependency.dir="$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2" \
  --add-opens=java.base/java.io=ALL-UNNAMED \
  -Didocleaner.config_url="${CONFIG_URL:-http://127.0.0.1:8089/config.json}" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.fendenor.idocleaner.PhoneLauncher "$@"
