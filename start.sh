#!/usr/bin/env bash
# Starts the app in Robolectric, as Android would, with the Unity console on standard input (see README).
# With a class name, runs that example class in Robolectric instead (see README).
set -e
cd "$(dirname "$0")"
mvn -q -f stubs/pom.xml install
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore "${1:-com.unity3d.player.UnityConsole}"
