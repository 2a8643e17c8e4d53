#!/bin/bash
# Build step run by Maven in 'initialize': fetches the Android libraries listed in
# android-libraries.txt, unpacks their classes into target/classes, makes R with Debian's aapt
# (the app's res first, then each library's) and the resource apk, assets inside, that
# Robolectric reads. Argument: the Maven home of the outer build.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/gen target/libs target/aar

if [ ! -f target/libs/.done ]; then
    {
        echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>android-libraries</artifactId><version>1</version><dependencies>'
        while IFS=: read -r group artifact version type; do
            echo "<dependency><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version><type>${type:-aar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        done < tools/android-libraries.txt
        echo '</dependencies></project>'
    } > target/android-libraries-pom.xml
    "$1/bin/mvn" -B -q -f target/android-libraries-pom.xml \
        org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=../target/libs
    touch target/libs/.done
fi

resources=(-S src/main/res)
packages=()
for library in target/libs/*.jar target/libs/*.aar; do
    name=$(basename "$library")
    if [[ $name == *.jar ]]; then
        unzip -qo "$library" -d target/classes
        continue
    fi
    unzip -qo "$library" -d "target/aar/$name"
    unzip -qo "target/aar/$name/classes.jar" -d target/classes
    if [ -d "target/aar/$name/res" ]; then
        resources+=(-S "target/aar/$name/res")
        packages+=("$(grep -o 'package="[^"]*"' "target/aar/$name/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${resources[@]}" \
    -A src/main/assets -J target/gen -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d target/classes $(find target/gen -name R.java)
