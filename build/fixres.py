"""Build step: makes the libraries' resources readable by Debian's aapt 10 against its framework-res.

Rewrites aapt2's <id name> shorthand, turns styleable entries for framework attributes that this
framework-res lacks into local attributes (so fields such as ColorStateListItem_android_lStar
still exist), and drops style items, XML attributes and references naming framework resources
that it lacks. Usage: fixres.py <framework dump> <attrs.xml to write> <res dir>...
"""
import os, re, sys

known = set(re.findall(r'spec resource 0x\w+ android:(\w+/[\w.]+):', open(sys.argv[1]).read()))
made = set()

def have(kind, name):
    return kind + '/' + name in known

def ref_ok(value):
    for kind, name in re.findall(r'[@?]android:(?:(\w+)/)?([\w.]+)', value):
        if not have(kind or 'attr', name):
            return False
    return True

def styleable_attr(m):
    if have('attr', m.group(1)):
        return m.group(0)
    made.add(m.group(1))
    return '<attr name="android_%s"/>' % m.group(1)

def item(m):
    name = m.group(1)
    if name.startswith('android:') and not have('attr', name[8:]):
        return ''
    return m.group(0) if ref_ok(m.group(2)) else ''

def attribute(m):
    if m.group(1) and not have('attr', m.group(2)):
        return ''
    return m.group(0) if ref_ok(m.group(3)) else ''

for res in sys.argv[3:]:
    for folder, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            path = os.path.join(folder, f)
            text = open(path, encoding='utf-8').read()
            new = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr name="android:(\w+)"\s*/>', styleable_attr, new)
            new = re.sub(r'<item name="([\w:]+)"[^>]*>(.*?)</item>', item, new, flags=re.S)
            new = re.sub(r'\s(android:)?(\w+)="([^"]*)"', lambda m: m.group(0) if m.group(2) == 'android' and not m.group(1) else attribute(m), new)
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)

with open(sys.argv[2], 'w') as out:
    out.write('<resources>\n')
    for name in sorted(made):
        out.write('  <attr name="android_%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n' % name)
    out.write('</resources>\n')
