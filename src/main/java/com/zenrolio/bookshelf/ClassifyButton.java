/*
 * A button that, when clicked, opens a mask overlay listing the classifies stored by the DAO so
 * one can be picked, and also lets the user add, rename and delete classifies there.
 * onFinishInflate pulls the DAO and inflater from the Roboguice injector and installs an internal
 * click handler. That handler calls showClassify, which builds the overlay, adapter and buttons on
 * the first call only, then shows it. Row clicks go to OnItemListener.onSelected, while name edits
 * come back through the ClassifyEditor.FinishedCallback fields. The flags editing and inEditMode,
 * shared by these paths, decide whether a tap selects, renames or is ignored.
 */
package com.zenrolio.bookshelf;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.MaskView;
import com.elnoren.core.widget.VerticalView;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.document.Classify;
import com.elnoren.other.util.UtilBookFileCover;
import com.google.inject.Injector;
import com.zenrolio.R;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectorProvider;

/**
 * 图书归类按钮
 */
public class ClassifyButton extends Button {

    /**
     * Only set in onFinishInflate, and only when the context is an InjectorProvider.
     */
    private Injector injector;
    private LayoutInflater layoutInflater;
    private IClassifyDao catalogDao;
    /**
     * Built in showClassify on the first opening; it wraps the list passed to it, so its add and
     * remove change the rows shown.
     */
    private MMAdatper classifysAdapter;
    private VerticalView classifyVerticalView;
    private ScrollView classifyContainer;
    /**
     * The fixed first entry, whose Classify has a null uuid, built in init rather than by the
     * adapter.
     */
    private ClassifyEditor defaultClassify;
    private ClassifyEditor newClassifyEditor;
    private Button addButton;
    private ToggleButton editButton;
    private Button saveButton;
    /**
     * Set by requestEdit, both for adding a new classify and for edit mode; while true,
     * OnItemClick ignores taps so a row being typed in is not picked.
     */
    private boolean editing = false;// 编辑中
    /**
     * Rename-and-delete mode: it shows the delete buttons and puts each row editor into edit mode
     * in the adapter.
     */
    private boolean inEditMode = false;
    private MaskView maskView;
    private OnItemListener mOnItemListener;
    /**
     * Set only while showClassify is building the overlay, so a nested call during the build
     * returns without showing.
     */
    private boolean initMaskView = false;
    /**
     * A null value means the default entry is the selected one; otherwise it is matched against
     * each row's uuid.
     */
    private String selectedClassifyId = null;
    /**
     * The outside listener, which is run after the overlay is shown rather than in place of it.
     */
    private View.OnClickListener mClickListener;

    public ClassifyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClassifyButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassifyButton(Context context) {
        this(context, null);
    }

    /**
     * The default entry carries its TagObject on itself, while a row editor does not, so the tag
     * is then read from its parent row view.
     */
    final View.OnClickListener OnItemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TagObject o = (TagObject) v.getTag();
            if (o == null) {
                o = (TagObject) UtilBookFileCover.getParent(v).getTag();
            }
            if (!editing) {
                if (mOnItemListener != null) {
                    mOnItemListener.onSelected(o.classify, ClassifyButton.this);
                }
            }

        }
    };
    /**
     * The clicked view is the row's delete button; its parent row holds the TagObject of the
     * classify to delete, once the user confirms.
     */
    final View.OnClickListener OnDeleteClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialogUtil.confirm(getContext(), R.string.del_classify_tip,
                    new AlertDialogUtil.ConfirmListener() {

                        @Override
                        public void onPositive(DialogInterface dlg) {
                            View parent = UtilBookFileCover.getParent(v);
                            TagObject o = (TagObject) parent.getTag();
                            // The entry, its row and the listener's removal all follow only a
                            // delete that the DAO reports done.
                            if (catalogDao.delete(o.classify.uuid)) {
                                classifysAdapter.remove(o.classify);
                                if (mOnItemListener != null) {
                                    mOnItemListener.onRemove(o.classify);
                                }
                                classifyVerticalView.removeView(parent);
                            }
                        }
                    });

        }
    };
    /**
     * Renames an existing row when its editor loses focus or finishes. It returns true only when
     * the name is unchanged; a changed name returns false even after a successful update, so the
     * editor keeps its dirty flag.
     */
    final ClassifyEditor.FinishedCallback OnUpdateClassify = new ClassifyEditor.FinishedCallback() {
        @Override
        public void onSuperPressBack(ClassifyEditor editor) {
            setInEditMode(false);
        }

        @Override
        public boolean onFinishedEdited(ClassifyEditor editor) {
            TagObject o = (TagObject) UtilBookFileCover.getParent(editor).getTag();
            String name = editor.getText().toString();
            // For example, a row named "Novels" edited to "Novels" skips the DAO; edited to
            // "Poems" it calls update and changes the in-memory name only if update succeeds.
            if (!o.classify.name.equals(name)) {
                if (catalogDao.update(o.classify.uuid, name)) {
                    o.classify.name = name;
                }
            } else {
                return true;
            }
            return false;
        }
    };
    /**
     * Creates a classify from the text typed into the new-classify editor; an empty name returns
     * false and inserts nothing.
     */
    final ClassifyEditor.FinishedCallback OnNewClassify = new ClassifyEditor.FinishedCallback() {
        @Override
        public boolean onFinishedEdited(ClassifyEditor editor) {
            String name = editor.getText().toString();
            if (!StringUtil.isEmpty(name)) {
                Classify o = new Classify();
                o.name = name;
                // The DAO's result is passed back, so the editor only clears its dirty flag when
                // the insert happened.
                boolean ok = catalogDao.insertIfNotExist(o);
                if (ok) {
                    classifyAdd(editor, o);
                }
                return ok;
            }
            return false;
        }

        // The text is cleared at once; the 100 ms delayed step moves focus back to the default
        // entry and ends the adding state after the click or IME event is done.
        public void classifyAdd(ClassifyEditor editor, Classify o) {
            classifysAdapter.add(o);
            editor.setText(null);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    defaultClassify.requestFocus();
                    cannelNewClassify();
                }
            }, 100);
            classifyVerticalView.requestLayout();
        }

        // A back press while adding also leaves edit mode if it is on, so both states end
        // together.
        @Override
        public void onSuperPressBack(ClassifyEditor editor) {
            if (inEditMode) {
                setInEditMode(false);
            }
            cannelNewClassify();
        }
    };

    /**
     * Takes effect the next time showClassify runs or rows are rebound; it does not redraw rows
     * already shown.
     */
    public void setSelected(String classify) {
        selectedClassifyId = classify;
    }

    /**
     * Holds the listener instead of passing it up, so the handler set through super in
     * onFinishInflate, which opens the overlay, stays in place.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    /**
     * The check of maskView means the overlay, adapter and button wiring are built once and reused
     * by later calls. The catalogs are copied into a new list that the adapter then owns.
     */
    public void showClassify(View target) {
        if (maskView == null) {
            synchronized (this) {
                if (initMaskView) {
                    return;
                }
                initMaskView = true;
                init();
                initBtn();
                List<Classify> objects = new ArrayList<Classify>();
                objects.addAll(catalogDao.getCatalogs());
                classifysAdapter = new MMAdatper(getContext(), R.layout.classify,
                        R.id.editor, objects);
                classifyVerticalView.setAdapter(classifysAdapter);
                setNewClassifyEditor();
                initMaskView = false;
            }
        }
        // The default entry is highlighted only when no classify id has been set.
        defaultClassify.setSelected(selectedClassifyId == null);
        maskView.show(target);
    }

    /**
     * Tapping the new-classify editor enters the adding state without the scroll-down used by the
     * add button.
     */
    private void setNewClassifyEditor() {
        this.newClassifyEditor.setFinishedCallback(OnNewClassify);
        this.newClassifyEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    requestNewClassify(false);
                }
                return false;

            }
        });
    }

    /**
     * Must run after init, since the three buttons are looked up there.
     */
    private void initBtn() {
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestNewClassify(true);

            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setInEditMode(!inEditMode);

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pending new name is submitted first, which may insert it, and only then is
                // edit mode left.
                newClassifyEditor.finishEdit();
                setInEditMode(false);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        if (context instanceof InjectorProvider) {
            InjectorProvider injectorProvider = (InjectorProvider) context;
            injector = injectorProvider.getInjector();
            catalogDao = injector.getInstance(IClassifyDao.class);
            layoutInflater = injector.getInstance(LayoutInflater.class);
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showClassify(v);
                    if (mClickListener != null) {
                        mClickListener.onClick(v);
                    }
                }
            });
        } else {
            throw new InflateException("Context is not a \"InjectorProvider\"!");
        }
    }

    /**
     * Inflates the mask and finds its parts. The default entry gets a TagObject whose Classify has
     * a null uuid and the default editor's current text as its name.
     */
    private void init() {// 第一次构建时执行
        maskView = (MaskView) layoutInflater.inflate(R.layout.classify_mask, null);
        View view = maskView.setContentView(R.layout.classify_list);// 加入到Mask中做为Content（内容）
        classifyVerticalView = (VerticalView) view.findViewById(R.id.classifylist);
        classifyContainer = (ScrollView) view
                .findViewById(R.id.classifylist_container);
        newClassifyEditor = (ClassifyEditor) view.findViewById(R.id.new_classify_editor);
        defaultClassify = (ClassifyEditor) view.findViewById(R.id.default_classify);
        TagObject o = new TagObject();
        o.classify = new Classify(null, defaultClassify.getText().toString());
        defaultClassify.setTag(o);
        defaultClassify.setOnClickListener(OnItemClick);
        addButton = (Button) view.findViewById(R.id.addBtn);
        editButton = (ToggleButton) view.findViewById(R.id.editBtn);
        saveButton = (Button) view.findViewById(R.id.saveBtn);
    }

    /**
     * The first call while the overlay is visible only leaves edit mode, and a second call hides
     * it. A return of false means the overlay was not visible and the event should go elsewhere.
     */
    public boolean hideClassify() {// true:处理事件 false:通知Child View处理
        if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
            if (isInEditMode()) {
                setInEditMode(false);
            } else {
                maskView.hide();
            }
            return true;
        }
        return false;
    }

    public void setOnItemClickListener(final OnItemListener mOnItemClickListener) {
        this.mOnItemListener = mOnItemClickListener;
    }

    public MaskView getMaskView() {
        return maskView;
    }

    /**
     * The overlay's focus handling follows the editing flag, so editors can take the keyboard only
     * while editing.
     */
    private void requestEdit(boolean b) {
        this.editing = b;
        maskView.enableFocus(b);
    }

    private void cannelNewClassify() {
        requestEdit(false);
        newClassifyEditor.setFocusableInTouchMode(false);
    }

    /**
     * With flyScroll, the scroll to the bottom is posted so it runs after layout, and focus waits
     * 300 ms so the editor is on screen first; without it, focus is given at once.
     */
    private void requestNewClassify(boolean flyScroll) {
        requestEdit(true);
        if (flyScroll) {
            classifyContainer.post(new Runnable() {

                @Override
                public void run() {
                    classifyContainer.fullScroll(View.FOCUS_DOWN);
                }
            });
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    newClassifyEditor.setFocusableInTouchMode(true);
                    newClassifyEditor.requestFocus();
                }
            }, 300);
        } else {
            newClassifyEditor.setFocusableInTouchMode(true);
            newClassifyEditor.requestFocus();
        }
    }

    @Override
    public boolean isInEditMode() {
        return inEditMode;
    }

    /**
     * The layout pass makes the list bind its rows again, and that shows or hides delete buttons
     * for the new mode. The toggle is set too, so it matches when the mode is changed by back,
     * save or hideClassify.
     */
    private void setInEditMode(boolean inEditMode) {
        requestEdit(inEditMode);
        this.inEditMode = inEditMode;
        classifyVerticalView.invalidate();
        classifyVerticalView.requestLayout();
        editButton.setChecked(inEditMode);
    }

    /**
     * Binds classifies to rows of R.layout.classify, with the name shown in the R.id.editor view.
     */
    class MMAdatper extends ArrayAdapter<Classify> {
        public MMAdatper(Context context, int resource, int textViewResourceId,
                         List<Classify> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        /**
         * The tag is created only for a newly inflated row. A recycled row keeps its old
         * TagObject, whose classify field is repointed to the item at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Classify classify = getItem(position);
            View view;
            if (convertView == null) {
                view = super.getView(position, convertView, parent);
                TagObject o = new TagObject();
                viewAddData(classify, view, o);

            } else {
                TagObject o = (TagObject) convertView.getTag();
                view = viewAddData1(convertView, classify, o);
            }
            return view;
        }

        private View viewAddData1(View convertView, Classify classify, TagObject o) {
            o.delButton.setVisibility(inEditMode ? View.VISIBLE : View.GONE);
            o.editor.setEditMode(inEditMode);
            // Text and selection are refreshed outside edit mode, or when the row now shows another
            // classify, so a name being typed into the row's own classify is not overwritten.
            if (!inEditMode || o.classify != classify) {
                o.editor.setSelected(classify.uuid.equals(selectedClassifyId));
                o.editor.setText(classify.name);
            }
            o.classify = classify;
            return convertView;
        }

        /**
         * Runs once per newly inflated row: it stores the editor and delete button in the tag and
         * attaches the listeners, so recycled rows only need the state refresh in viewAddData1.
         */
        private void viewAddData(Classify classify, View v, TagObject o) {
            o.classify = classify;
            o.editor = (ClassifyEditor) v.findViewById(R.id.editor);
            o.delButton = (Button) v.findViewById(R.id.del_btn);
            o.delButton.setOnClickListener(OnDeleteClick);
            v.setTag(o);
            o.editor.setOnClickListener(OnItemClick);
            o.delButton.setVisibility(inEditMode ? View.VISIBLE : View.GONE);
            o.editor.setEditMode(inEditMode);
            o.editor.setFinishedCallback(OnUpdateClassify);
            o.editor.setSelected(classify.uuid.equals(selectedClassifyId));
        }

    }

    /**
     * Kept as the row view's tag, linking a row to its current Classify and its child views for
     * the click and edit callbacks.
     */
    private class TagObject {
        Classify classify;
        ClassifyEditor editor;
        Button delButton;
    }

    /**
     * onSelected gets the tapped classify, including the default entry with a null uuid; onRemove
     * is called only after the DAO reports a delete done.
     */
    public interface OnItemListener {
        void onSelected(Classify classify, ClassifyButton classifyButton);

        void onRemove(Classify classify);
    }

}
