# Unpacks the AARs' classes into target/(test-)classes; aapt links all res into target/app.apk, R into target/gen.
set -e
cd target
res= packages=
for aar in aar/*/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    case $aar in aar/test/*) classes=test-classes ;; *) classes=classes ;; esac
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d $classes -x 'META-INF/*'
    [ ! -d "$dir/res" ] || res="$res -S $dir/res"
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
mkdir -p gen
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -F app.apk -J gen \
    --extra-packages "${packages#:}" -S ../src/main/res $res
