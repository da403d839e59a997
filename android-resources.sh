#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the androidx aars that Maven copied to
# target/aar, puts their classes on the classpath and makes R and the resource package with aapt.
set -euo pipefail
cd "$(dirname "$0")"

resources=(-S src/main/res)
packages=()
for aar in target/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$aar")

    # classes.jar goes where javac and the tests find it: test-scope aars on the test classpath only
    classes=target/classes
    [ "$scope" = test ] && classes=target/test-classes
    mkdir -p "$classes" && (cd "$classes" && jar xf "$OLDPWD/$dir/classes.jar")

    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # aapt v1 wants <item type="id"> where newer aars write <id>
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
        resources+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
        # lifecycle-runtime's R ships in src/main/java
        [ "$package" != androidx.lifecycle.runtime ] && packages+=("$package")
    fi
done

mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${resources[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r \
    -F target/resources.ap_

# Robolectric's binary resources read the manifest and the package from here
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
EOF
