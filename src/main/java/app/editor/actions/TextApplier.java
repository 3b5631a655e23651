/*
 * Lets several content controls be edited together through one text prompt. SelectionActions
 * checks that every control holds valid content and remembers each control's current text. It then
 * asks the first control's TextApplier to prompt with a starting text. The TextCallback writes
 * each selected or typed value to every control, and a cancel after any typed text restores the
 * remembered contents. The prompt's own return value becomes the result.
 */
package app.editor.actions;

import app.storage.GlobalManager2;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface TextApplier {
    abstract class SelectionActions {

        public static boolean applyToControls(Iterable<BaseControl> controls) {
            if (controls == null) {
                return false;
            }
            List<ContentControl> contentControls = DzArrayList.filterByClass(controls, ContentControl.class);
            // The filtered count is compared with the count of the whole input, so any item that
            // is not a ContentControl makes the call return false.
            if (DzArrayList.countOf(controls) != contentControls.size()) {
                return false;
            }
            return applyToList(contentControls);
        }

        public static boolean applyToList(final List<ContentControl> controlList) {
            // A null or empty list, any control with invalid content, or a first control without
            // editor settings returns false without prompting.
            if (controlList != null && !controlList.isEmpty()) {
                // IntValue gives the anonymous callback a flag it can change, since a captured
                // local must be effectively final.
                final IntValue hasChange = new IntValue(); // 是否有修改上次内容。用于取消
                final Map<ContentControl, String> oldContentMaps = new HashMap<>();
                for (ContentControl cc : controlList) {
                    if (!cc.isContentValid()) {
                        return false;
                    }
                    oldContentMaps.put(cc, cc.getContent());
                }
                ContentControl control0 = controlList.get(0);
                if (control0 == null) {
                    return false;
                }
                TextApplier editorSettings = control0.getEditorSettings();
                if (editorSettings == null) {
                    return false;
                }
                String content = null;
                // For Excel-bound content the prompt starts from the displayed text in two cases:
                // when the document has a data source, or when the column name holds a "value="
                // marker in any of the three bracket forms. Otherwise it starts from the stored
                // content.
                if (control0.getContentType() == ContentControl.ContentType.Excel) {
                    String dataColumn = control0.getDataColumnName();
                    if (control0.getDocument().hasDataSource(false)) {
                        content = control0.getDisplayContent();
                    } else if (!StringUtils.contains(dataColumn, "[value=") && !StringUtils.contains(dataColumn, "【value=") && !StringUtils.contains(dataColumn, "［value=")) {
                        content = control0.getContent();
                    } else {
                        content = control0.getDisplayContent();
                    }
                } else {
                    content = control0.getContent();
                }
                return editorSettings.setText(control0, content, new TextCallback() {
                    @Override
                    public void onSelected(Object target, Object value) {
                        for (ContentControl control : controlList) {
                            control.setContent((String) value);
                        }
                    }

                    @Override
                    public void onText(Object target, String content) {
                        hasChange.value = 1;
                        for (ContentControl control : controlList) {
                            control.setContent(content);
                        }
                    }

                    @Override
                    public void onCancel(Object target) {
                        if (hasChange.value != 0) {
                            for (ContentControl control : controlList) {
                                control.setContent(oldContentMaps.get(control));
                            }
                        }
                    }
                });
            }
            return false;
        }
    }

    interface TextCallback extends GlobalManager2.SelectListener {
        void onText(Object target, String content);
    }

    boolean setText(BaseControl control, String text, TextCallback callback);
}
