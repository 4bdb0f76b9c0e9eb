#!/usr/bin/env bash
# Builds the resource table with Debian's aapt into the build folder ($1) and fails when the R
# that aapt makes differs from an id in the committed com.bratavo.needymedsalert.R.
set -euo pipefail
cd "$(dirname "$0")/../.."
out="${1:-target}"
mkdir -p "$out/gen"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -F "$out/medsimple.ap_" -J "$out/gen"
ids() { grep -o 'int [A-Za-z_0-9]*=0x[0-9a-f]*' "$1" | sort; }
committed=src/main/java/com/bratavo/needymedsalert/R.java
missing=$(comm -23 <(ids "$committed") <(ids "$out/gen/R.java"))
if [ -n "$missing" ]; then
	echo "aapt.sh: the R that aapt makes differs from these committed ids:" >&2
	echo "$missing" >&2
	exit 1
fi
