#!/usr/bin/env bash
# The project's one entry point (see README.md):
#   bash run.sh test                 build everything and run all tests
#   bash run.sh ide WORKSPACE        start the Eclipse IDE with the plug-in on that workspace folder
#   bash run.sh import FILE.uml      print the requirement document of a UML2 model (its profiles beside it)
# Needs Java 17 and Maven; fetches Maven 3.9 (Tycho needs it) and, as root, the apt packages of Xvfb and GTK.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
mvn39=$here/.tools/apache-maven-3.9.16/bin/mvn
arch=$(uname -m)
product=$here/com.lorbezo.requirement.uml2.product/target/products/com.lorbezo.requirement.uml2.ide/linux/gtk/$arch

setup() {
	local missing=()
	for p in xvfb libgtk-3-0 xauth xdg-utils; do dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p"); done
	if [ ${#missing[@]} -gt 0 ]; then
		apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
	fi
	if [ ! -x "$mvn39" ]; then
		# outside the project, whose Tycho build the machine's Maven can't load
		mkdir -p "$here/.tools" && (cd "$here/.tools" && mvn -B -q dependency:copy \
			-Dartifact=org.apache.maven:apache-maven:3.9.16:tar.gz:bin -DoutputDirectory=.)
		tar xzf "$here/.tools/apache-maven-3.9.16-bin.tar.gz" -C "$here/.tools"
	fi
}

# Runs a command on the display, or under Xvfb where there is none.
on_display() {
	if [ -n "${DISPLAY:-}" ]; then "$@"; else xvfb-run -a "$@"; fi
}

launch() {
	[ -d "$product" ] || { setup; (cd "$here" && "$mvn39" -B -q verify -DskipTests); }
	java -jar "$product"/plugins/org.eclipse.equinox.launcher_*.jar "$@"
}

case "${1:-}" in
test)
	setup
	cd "$here" && on_display "$mvn39" -B verify
	;;
ide)
	[ $# -eq 2 ] || { echo "usage: bash run.sh ide WORKSPACE" >&2; exit 2; }
	mkdir -p "$2"
	on_display launch -data "$(cd "$2" && pwd)"
	;;
import)
	[ $# -eq 2 ] || { echo "usage: bash run.sh import FILE.uml" >&2; exit 2; }
	file=$(realpath -m "$2")
	workspace=$(mktemp -d)
	trap 'rm -rf "$workspace"' EXIT
	launch -application com.lorbezo.requirement.import -nosplash -data "$workspace" "$file"
	;;
*)
	sed -n '2,6p' "$0" >&2
	exit 2
	;;
esac
