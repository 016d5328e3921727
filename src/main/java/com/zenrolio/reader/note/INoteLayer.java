/*
 * The common set of operations on a mark layer or a tag layer. Nothing here enforces an order of
 * calls; setSelectedBg and setNormalBg are the two background states that go with selection.
 */
package com.zenrolio.reader.note;

/**
 * A saved note drawn over the page (a drawn mark or a tag), as the note menu handles it: it can
 * be selected, recoloured, given another pen width and deleted.
 */
public interface INoteLayer {
	void show();

	boolean isSelected();

	void setSelected(boolean selected);

	void setSelectedBg();

	void setNormalBg();

	void setColor(int color);

	void setPenWidth(int penWidth);

	void delete();
}
