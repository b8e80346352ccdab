#!/bin/bash
# Writes target/classpath.txt: target/classes (unpacked AAR classes), target/test-classes and every jar
# of the compile+test class path (android-all included), for running javac or java by hand.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=target/deps.txt -Dmdep.includeScope=test >/dev/null 2>&1 \
  || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/deps.txt -Dmdep.includeScope=test
CP=$(tr ':' '\n' < target/deps.txt | grep -v '\.aar$' | paste -sd: -)
echo "$PWD/target/classes:$PWD/target/test-classes:$CP" > target/classpath.txt
