#!/usr/bin/env bash
# The installer example: runs the install sequence, then the uninstall sequence, with the
# stand-in Wizard in a new folder, and prints what each bean did. Needs a display (xvfb-run -a)
# and the classes (CP, by default target/classes).
#   examples/installer/run.sh [FOLDER]
# The beans use Windows paths; on Linux each such path is one file name in the folder.
set -e
here=$(cd "$(dirname "$0")" && pwd)
cp=${CP:-$here/../../target/classes}
dir=${1:-$(mktemp -d)}
mkdir -p "$dir" && cd "$dir"
# The install medium that WelcomeInstall checks, and one language installer for InstallLauncher
# (an empty one: the language installers are not part of this code).
mkdir -p '.\install' '.\install\jre131'
for t in regquery regdelete dosname checkadmin getdrivetype ttsclean; do : > ".\\install\\tools\\$t.exe"; done
: > '.\readme.txt'
: > '.\sdkinst_en.jar'
# What the license tool leaves in the temporary folder (C:\TEMP here) for CopyLicenseFiles.
mkdir -p 'C:\TEMP\lapdir' 'C:\TEMP\lapdir\license\'
echo "License terms" > 'C:\TEMP\lapdir\license\LA_en'
cp 'C:\TEMP\lapdir\license\LA_en' 'C:\TEMP\lapdir\license\/LA_en'
# Two variables set before the install: it replaces VTK_MODE (prod -> dev) and deletes VTK_OLD;
# the uninstall gives both their values back.
export VTK_MODE=prod VTK_OLD=legacy
echo "#### install in $dir"
# The language installer reports that it finished through the variable langinstall.
langinstall=true java -Djava.io.tmpdir='C:\TEMP' -cp "$cp" com.installshield.wizard.Wizard install "$here/install.seq"
# The language installer also leaves the uninstaller's tools in the install folder.
: > 'C:\vxml\uninstall\checkadmin.exe'
echo "#### uninstall in $dir"
java -cp "$cp" com.installshield.wizard.Wizard uninstall "$here/uninstall.seq"
