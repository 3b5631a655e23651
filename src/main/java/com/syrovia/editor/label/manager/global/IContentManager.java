/*
 * Declares how the editor asks the user for new content for a control, and a helper that edits
 * several content controls at once through that request. The helper checks every control,
 * remembers each old content, picks the starting text from the first control, then passes a
 * listener that copies each live change and the final value to all controls, restoring the saved
 * contents on cancel if anything changed.
 */
package com.syrovia.editor.label.manager.global;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.Manager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IContentManager extends Manager {
	/**
	 * Called when the user enter a new content.
	 */
	interface OnInputContentListener extends GlobalManager.OnSelectionListener {
		/**
		 * Called when the content of the selection change.
		 *
		 * @param owner   Which control occur the selection change action.
		 * @param newItem The selected value.
		 */
		void onChanged(Object owner, String newItem);
	}

	boolean inputContent(BaseControl control, String oldContent, OnInputContentListener callback);

	abstract class Helper {
		/**
		 * 通过ContentControl列表输入内容
		 *
		 * @param controls ContentControl列表
		 * @return
		 */
		public static boolean inputContent(final Iterable<?> controls) {
			if (controls == null) return false;
			final List<ContentControl> contentControls = DzArrayList.filterByClass(controls, ContentControl.class);
			// Returns false when any item is not a ContentControl, since the filtered list is then
			// shorter than the input; for example three items with one other control give 2
			// against 3.
			if (DzArrayList.countOf(controls) != contentControls.size()) return false;
			return inputContent(contentControls);
		}

		public static boolean inputContent(final List<ContentControl> controls) {
			if (controls == null || controls.isEmpty()) return false;
			// 内容改变过
			final DzInteger isChanged = new DzInteger();
			// 输入前内容信息
			final Map<ContentControl, String> oldContents = new HashMap<>();
			for (ContentControl control : controls) {
				// A single control with invalid content aborts the whole edit before any dialog
				// opens.
				if (!control.isContentValid()) return false;
				oldContents.put(control, control.getContent());
			}

			// 第一个控件
			ContentControl first = controls.get(0);
			if (first == null) return false;

			IContentManager contentManager = EnvironmentManager.sGlobalEnvironmentManager.getEditorManager();
			if (contentManager == null) return false;

			// For Excel content the dialog starts from the display text when the document has a
			// data source or the column name holds a value= marker in any of three bracket forms;
			// otherwise it starts from the raw content.
			String oldContent = first.getContentType() == ContentControl.ContentType.Excel
					? first.getDocument().hasDataSource(false) ? first.getDisplayContent()
					: DzString.contains(first.getDataColumnName(), "[value=")
							|| DzString.contains(first.getDataColumnName(), "【value=")
							|| DzString.contains(first.getDataColumnName(), "［value=") ? first
							.getDisplayContent() :
					first.getContent()
					: first.getContent();

			return contentManager.inputContent(first, oldContent, new OnInputContentListener() {
				@Override
				public void onOk(Object control, Object newContent) {
					for (ContentControl rhs : controls) {
						rhs.setContent((String) newContent);
					}
				}

				@Override
				public void onCancel(Object control) {
					// isChanged is set only by onChanged, so a cancel with no live edits leaves
					// the controls untouched.
					if (isChanged.value != 0)
						for (ContentControl rhs : controls) {
							rhs.setContent(oldContents.get(rhs));
						}
				}

				@Override
				public void onChanged(Object control, String newContent) {
					isChanged.value = 1;
					for (ContentControl rhs : controls) {
						rhs.setContent(newContent);
					}
				}
			});
		}
	}
}
