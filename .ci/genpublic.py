#!/usr/bin/env python3
"""Writes res/values/public.xml: pins each resource that res/ defines (and every R.id name, declared in
res/values/ids.xml) to the value that the given R classes hold. Run from the project's root after adding
resources: python3 .ci/genpublic.py"""
import glob, os, re, xml.etree.ElementTree as ET

R_FILES = ["src/main/java/com/jalnetec/app/atlasbook/R.java", "src/main/java/com/alvedor/DROID/R.java"]
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "array": "array", "string-array": "array",
              "integer-array": "array", "style": "style", "attr": "attr", "bool": "bool", "integer": "integer",
              "drawable": "drawable", "plurals": "plurals"}


def given():
    r = {}
    for f in R_FILES:
        kind = None
        for line in open(f, encoding="utf-8"):
            m = re.match(r"\s*public static final class (\w+)", line)
            if m:
                kind = m.group(1)
            m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);", line)
            if m and kind:
                r.setdefault(kind, {}).setdefault(m.group(1), int(m.group(2), 0))
    return r


def defined():
    d = set()
    for path in glob.glob("res/*/*"):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        name = os.path.basename(path).split(".")[0]
        if folder == "values":
            if os.path.basename(path) in ("public.xml", "ids.xml"):
                continue
            for e in ET.parse(path).getroot():
                kind = e.get("type") if e.tag == "item" else VALUE_TAGS.get(e.tag)
                if kind:
                    d.add((kind, e.get("name")))
                if e.tag == "declare-styleable":
                    d.update(("attr", a.get("name")) for a in e if a.get("format") or len(a))
        else:
            d.add((folder, name))
    return d


def main():
    r = given()
    ids = sorted(n for n, v in r.get("id", {}).items() if v >> 24 == 0x7f)
    with open("res/values/ids.xml", "w") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.writelines('\t<item type="id" name="%s"/>\n' % n for n in ids)
        f.write("</resources>\n")
    entries = [("id", n) for n in ids] + sorted(defined())
    with open("res/values/public.xml", "w") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in entries:
            value = r.get(kind, {}).get(name.replace(".", "_"))
            if value is not None:
                f.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
        f.write("</resources>\n")


if __name__ == "__main__":
    main()
