#!/usr/bin/env bash
# Starts the app in Robolectric, as Android would, with the Unity console on standard input (see README);
# with a class name, runs that example instead (e.g. com.valrovan.stat.StatExample).
set -e
cd "$(dirname "$0")"
mvn -q -f stubs/pom.xml install
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=stubs/target/native \
    -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore "${1:-com.unity3d.player.UnityConsole}"
