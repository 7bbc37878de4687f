#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that res/ defines gets the id that
smart/R.java gives it, so the committed R.java and the package that aapt builds agree.
Run by the build before aapt."""
import os, re, sys

root = sys.argv[1] if len(sys.argv) > 1 else "."
if len(sys.argv) > 2:
    os.makedirs(sys.argv[2], exist_ok=True)  # the build folder, where aapt writes its package
res = os.path.join(root, "src/main/res")
ids = {}
kind = None
for line in open(os.path.join(root, "src/main/java/com/spark/smart/R.java"), encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2), 0)

defined = set(k for k in ids if k[0] == "id")
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if kind != "values":
            defined.add((kind, name.split(".")[0]))
        if not name.endswith(".xml") or name == "public.xml":
            continue
        text = open(path, encoding="utf-8").read()
        if kind == "values":
            for tag, attrs in re.findall(r"<(string|color|dimen|style|attr|string-array|integer-array|array|item)\b([^>]*)>", text):
                name_of = re.search(r"\bname=\"([\w.]+)\"", attrs)
                if tag == "item":  # a resource only with a type; a style's or an array's item has none
                    kind_of = re.search(r"\btype=\"(\w+)\"", attrs)
                    tag = kind_of.group(1) if kind_of else None
                if name_of and tag:
                    defined.add(("array" if tag.endswith("array") else tag, name_of.group(1)))
out = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- Written by tools/public_xml.py from smart/R.java; do not edit. -->", "<resources>"]
for kind, name in sorted(defined):
    if (kind, name.replace(".", "_")) in ids:
        if kind == "id":
            out.append('    <item type="id" name="%s"/>' % name)
        out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, name.replace(".", "_"))]))
out.append("</resources>")
target = os.path.join(res, "values", "public.xml")
text = "\n".join(out) + "\n"
if not os.path.exists(target) or open(target, encoding="utf-8").read() != text:
    open(target, "w", encoding="utf-8").write(text)
