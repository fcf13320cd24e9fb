#!/usr/bin/env python3
"""List every R.<type>.<name> used by the Java sources that src/main/res does not define.

Usage: tools/missing-res.py [path-prefix ...]   (prefixes limit which .java files are scanned,
e.g. src/main/java/com/obmevo/plugin/substitute/fragment2)
"""
import os
import re
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
USE = re.compile(r'(?:\bcom\.jh\.|(?<![\w.]))R\.(\w+)\.(\w+)')
FILE_TYPES = ('drawable', 'layout', 'anim', 'animator', 'raw', 'xml', 'mipmap', 'menu', 'color', 'font')
VALUE = re.compile(r'<(string-array|integer-array|array|string|color|dimen|style|bool|integer|plurals|item)\b([^>]*)>')

defined = set()
for d in os.listdir(RES) if os.path.isdir(RES) else []:
    base = d.split('-')[0]
    for f in os.listdir(os.path.join(RES, d)):
        path = os.path.join(RES, d, f)
        if base in FILE_TYPES:
            defined.add((base, f.split('.')[0]))
        if f.endswith('.xml'):
            text = open(path, encoding='utf-8').read()
            defined.update(('id', m) for m in re.findall(r'@\+id/(\w+)', text))
            if base == 'values':
                for tag, attrs in VALUE.findall(text):
                    name = re.search(r'name="([^"]+)"', attrs)
                    typ = re.search(r'type="(\w+)"', attrs)
                    if not name:
                        continue
                    kind = typ.group(1) if tag == 'item' and typ else {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                    defined.add((kind, name.group(1).replace('.', '_')))

prefixes = [os.path.abspath(p) + (os.sep if os.path.isdir(p) else '') for p in sys.argv[1:]] or [os.path.join(ROOT, 'src/main/java')]
missing = {}
for dirpath, _, files in os.walk(os.path.join(ROOT, 'src/main/java')):
    for f in files:
        path = os.path.join(dirpath, f)
        if f.endswith('.java') and any(path.startswith(p) for p in prefixes):
            for typ, name in USE.findall(open(path, encoding='utf-8', errors='replace').read()):
                if (typ, name) not in defined:
                    missing.setdefault((typ, name), os.path.relpath(path, ROOT))
for (typ, name), where in sorted(missing.items()):
    print('R.%s.%s\t%s' % (typ, name, where))
sys.exit(1 if missing else 0)
