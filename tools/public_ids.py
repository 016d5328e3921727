#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource defined under src/main/res whose
name one of the first commit's R classes holds keeps that class's number. An id counts only
where a values file declares it (<item type="id" name="..."/>): aapt accepts no other."""
import glob, os, re, xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_CLASSES = ["com/elnoren/fanya/aphone/R.java", "com/elnoren/readerex/R.java", "com/tencent/weibo/R.java"]

def known_ids():
	ids = {}
	for path in R_CLASSES:
		cls = None
		for line in open(os.path.join(ROOT, "src/main/java", path), encoding="utf-8"):
			m = re.search(r"class (\w+)", line)
			if m:
				cls = m.group(1)
				continue
			m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
			if m and cls not in (None, "styleable"):
				ids[(cls, m.group(1))] = int(m.group(2), 0)
	return ids

def defined():
	names = set()
	for d in os.listdir(RES):
		kind = d.split("-")[0]
		for f in glob.glob(os.path.join(RES, d, "*")):
			base = os.path.basename(f)
			if kind != "values":
				names.add((kind, base.split(".")[0]))
			if f.endswith(".xml") and base != "public.xml":
				text = open(f, encoding="utf-8").read()
				if kind == "values":
					for el in ET.fromstring(text):
						tag = el.tag
						if tag == "item":
							tag = el.get("type")
						elif tag in ("string-array", "integer-array"):
							tag = "array"
						elif tag == "declare-styleable":
							for a in el.findall("attr"):
								if not a.get("name").startswith("android:"):
									names.add(("attr", a.get("name")))
							continue
						names.add((tag, el.get("name")))
	return names

def main():
	ids = known_ids()
	rows = sorted((t, n, ids[(t, n)]) for (t, n) in defined() if (t, n) in ids)
	with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as out:
		out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
		for t, n, v in rows:
			out.write('\t<public type="%s" name="%s" id="0x%08x" />\n' % (t, n, v))
		out.write('</resources>\n')

if __name__ == "__main__":
	main()
