/*
 * Keeps three label lists (local, online per user and cloud per login user) as one shared instance
 * each, loads each list from its saved Labels.bin on a worker thread and checks it against the
 * label files on disk. For the online and cloud lists it then fetches the server's template list,
 * merges it into the saved list and downloads new or changed templates, at most three at a time. A
 * label's manager reference decides its path and whether it can be deleted. All shared state is
 * guarded by DzApplication.lock, and saves are coalesced into one delayed write on the main
 * handler. Changes are announced through each list's piLabelChanged codes, and batch delete and
 * batch upload run one label at a time by calling themselves again from completion callbacks.
 */
package com.syrovia.cloud.label;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.ids.StringIds;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.OnCompleteCallback;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.print.Print;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.PathUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.IntValue;
import com.syrovia.common.NumberUtils;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.CollectionUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.view.LabelView;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.alertView.view.AlertView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.syrovia.view.alertView.listener.OnDismissListener;
import com.syrovia.view.alertView.listener.OnItemClickListener;
import app.observe.ItemCollection;

import app.storage.AppPaths;

/**
 * 标签列表管理器，管理本地标签列表、在线标签列表或云端标签列表
 *
 * @see #sLocalLabels 本地标签列表，{@link AppPaths#localPath}
 * @see #sOnlineLabels 在线标签列表，{@link AppPaths#onlinePath}
 * @see #sCloudLabels 云端标签列表，{@link AppPaths#cloudPath}
 */
public class LabelsManager
{
	/**
	 * 获取标签列表的当前请求
	 */
	protected static Request<String> sCurrListRequest;

	/**
	 * 在线标签按用户分组显示，获取标签所在分组的名字
	 * @param info 标签记录对象
	 * @return 返回标签记录对象对应的分组名称，找不到时返回null
	 */
	public static String getGroupNameF(LabelInfo info)
	{
		// A null record has no group, so the lookup ends before touching the shared map.
		if(info == null)
			return null;
		// The grouped map is filled only by updateAllOnlineTemplates, so before that runs every
		// lookup returns null.
		if(mMapOnlineAllLabels.size() <= 0)
			return null;
		// Scans every user's group in HashMap order and returns the first group holding a label
		// with the same file name, so if two users hold the same file name, which group is
		// returned is not fixed.
		for(Map.Entry<User.UserInfo, List<LabelInfo>> entry : mMapOnlineAllLabels.entrySet())//遍历分组
		{
			List<LabelInfo> labelInfo = entry.getValue();
			if(labelInfo == null)
				continue;
			for(LabelInfo lb : labelInfo)//遍历分组中的内容
			{
				// Only the file name is compared, not the record object, so a record read
				// separately from the same file still finds its group.
				if(StringUtils.equalsNullable(info.fileName, lb.fileName))
					return entry.getKey().groupNameF;
			}
		}
		return null;
	}

	/**
	 * 获取标签对象所属的二级分组，二级分组从分组名称（包括语言翻译）中获取，所以需要用到当前程序的语言代号
	 * @param info 标签记录对象
	 * @return 返回标签记录对象对应的二级分组名称，如果返回为null，则表示没有二级分组或是找不到
	 */
	public static String getSecondGroupName(LabelInfo info)
	{
		// The second-level group comes from the text returned by getGroupNameF, so a label outside
		// every online group yields null here as well.
		String shownGroupName = getGroupNameF(info);
		if(StringUtils.isEmpty(shownGroupName))
			return null;
		// The language code is matched with its trailing '=', so with code "en" a child such as
		// "en=A/B/C/D" matches through its "en=" prefix.
		String langCode = DzApplication.getActualLanguage().code + "=";
		// The regex "[|]=[|]" splits on the literal separator "|=|", giving one child per
		// translated group name.
		String[] children = shownGroupName.split("[|]=[|]");
		// Index 3 picks the fourth '/'-separated part; for "en=A/B/C/D" the parts are "en=A", "B",
		// "C", "D", so "D" is returned, while a name with three or fewer parts gives null.
		int index = 3;
		if(children.length > 1)
		{
			// 有多个分组名称，即多语言的翻译名
			for(String child : children)
			{
				// The first child carrying the current language wins; if that child has too few
				// parts, later children are still tried.
				if(StringUtils.contains(child, langCode))
				{
					String[] groups = StringUtils.splitByAny(child, "/");
					if(groups != null && groups.length > index)
						return groups[index];
				}
			}
		}
		else if(children.length == 1)
		{
			// 只有一个分组名称
			String[] groups = StringUtils.splitByAny(children[0], "/");
			if(groups != null && groups.length > index)
				return groups[index];
		}
		return null;
	}

	/** 排序方式：名称升序 */
	public static final int SORT_NAME_ACENDING = 0;
	/** 排序方式：名称降序 */
	public static final int SORT_NAME_DESCENDING = 1;
	/** 排序方式：宽度升序 */
	public static final int SORT_WIDTH_ACENDING = 2;
	/** 排序方式：宽度降序 */
	public static final int SORT_WIDTH_DESCENDING = 3;
	/** 排序方式：高度升序 */
	public static final int SORT_HEIGHT_ACENDING = 4;
	/** 排序方式：高度降序 */
	public static final int SORT_HEIGHT_DESCENDING = 5;
	/** 排序方式：修改时间升序 */
	public static final int SORT_LASTMODIFIED_ACENDING = 6;
	/** 排序方式：修改时间降序 */
	public static final int SORT_LASTMODIFIED_DESCENDING = 7;

	/**
	 * 标签列表变化的消息
	 */
	public static final int WhatLabelList = 1;
	/**
	 * 标签列表增加的消息
	 */
	public static final int WhatLabelAdded = 2;
	/**
	 * 标签列表有变化的消息
	 */
	public static final int WhatLabelUpdated = 3;
	/**
	 * 标签列表删除的消息
	 */
	public static final int WhatLabelDeleted = 4;
	/**
	 * 标签列表开始批量删除的消息
	 */
	public static final int WhatStartDeleteLabel = 5;
	/**
	 * 标签列表所有标签删除完成的消息
	 */
	public static final int WhatAllLabelsDeleted = 6;
	/**
	 * 标签列表开始批量上传的消息
	 */
	public static final int WhatStartUploadLabel = 7;
	/**
	 * 标签列表所有标签上传完成的消息
	 */
	public static final int WhatAllLabelsUploaded = 8;
	/**
	 * 标签列表打开标签的消息
	 */
	public static final int WhatLabelOpened = 9;
	/**
	 * 在线标签和云端标签的内容已经刷新结束的消息
	 */
	public static final int WhatLabelsFinished = 10;

	/**
	 * 用户编号列表的分隔符
	 */
	protected static final String mSep = ",";

	/**
	 * 本地标签
	 */
	public static final LabelsManager sLocalLabels = new LabelsManager();
	/**
	 * 在线标签
	 */
	public static final LabelsManager sOnlineLabels = new LabelsManager();
	/**
	 * 云端标签
	 */
	public static final LabelsManager sCloudLabels = new LabelsManager();

	/**
	 * 云端标签的用户编码
	 */
	protected static String sCloudUserID = null;
	/**
	 * 在线标签的用户编码
	 */
	protected static String sOnlineUserID = null;
	/**
	 * 最近打开的标签文件
	 */
	protected static String sLastRecentOpened = null;
	// 批量上传的目标用户编号列表
	public static List<String> mUserIDList;
	// 待批量上传的标签信息
	public static List<LabelInfo> mUploadLabelInfos;
	// 待批量删除的标签信息
	private static List<LabelInfo> mDeleteLabelInfos;
	/** 标签是否显示在线标签，默认是显示的 */
	public static boolean sShownOnlineLabels = DzConfig.getBooleanOr(StringIds.app_shown_online, true);
	/**
	 * Saved list as stored in Labels.bin; fileVersion tells loadLabelInfos whether each label file
	 * must be parsed again.
	 */
	public static class LabelInfos extends ApiResult.VersionItems<LabelInfo>
	{
		@JSONField
		public String fileVersion;
	}

	/**
	 * 标签列表中的标签记录
	 */
	public static class LabelInfo extends Base.CBase
	{
		/**
		 * 标签唯一编码
		 */
		@JSONField
		public String template;
		/**
		 * 标签配置文件名（相对于标签存放的基本路径）
		 */
		@JSONField
		public String fileName;
		/**
		 * 标签名
		 */
		@JSONField
		public String labelName;
		/**
		 * 标签外语名称（如果有，则'|=|'，分隔各种外语名称，'='前为对应语言编码）
		 */
		@JSONField
		public String internationalName;
		/**
		 * 标签宽度
		 */
		@JSONField
		public float labelWidth;
		/**
		 * 标签高度
		 */
		@JSONField
		public float labelHeight;
		/**
		 * 标签方向
		 */
		@JSONField
		public DzBitmap.Direction orientation;
		/**
		 * 标签间隙类型
		 */
		@JSONField
		public LabelControl.GapType gapType;
		/**
		 * 打印浓度
		 */
		@JSONField
		public int printDarkness;
		/**
		 * 标签关联的数据文件
		 */
		@JSONField
		public String dataFile;
		/**
		 * 标签类型
		 */
		@JSONField
		public LabelControl.LabelType labelType;
		/**
		 * 标签材质
		 */
		@JSONField
		public String biaoQianCaiZhi;
		/**
		 * 标签修改时间
		 */
		@JSONField
		public long lastModified;
		/**
		 * 标签文件大小
		 */
		@JSONField
		public long fileSize;

		/**
		 * 云端标签专用：标签标志
		 */
		@JSONField
		public int labelFlag;
		/**
		 * 云端标签专用：标签状态
		 */
		@JSONField
		public int labelState;
		/**
		 * 云端标签专用：标签在服务器上的版本
		 */
		@JSONField
		public String labelVersion;
		/**
		 * 云端标签专用：标签本地已下载的版本
		 */
		@JSONField
		public String labelVersionL;
		/**
		 * 云端标签专用：标签对当前用户的标志
		 */
		@JSONField
		public int userTemplateFlag;

		/**
		 * 是否被选中
		 */
		@JSONField
		public boolean isSelect;

		/**
		 * 标签记录所属的标签管理器，用于区分本地标签、在线标签或是云端标签
		 */
		@JSONField(serialize = false)
		protected LabelsManager manager;

		/**
		 * 标签记录对象的构造函数
		 */
		public LabelInfo()
		{
		}
		
		/**
		 * Static form of canUpload that takes the record as a parameter; the record itself plays
		 * no part, since canUpload asks only about the login rights.
		 */
		public static boolean canUoload(LabelInfo lineInfo)
		{
			return lineInfo.canUpload();
		}
		
		/**
		 * 标签记录所属的标签管理器构造函数
		 * @param manager 标签管理器
		 */
		public LabelInfo(LabelsManager manager)
		{
			// Ties the record to one of the three shared managers; isLocal, isOnline, isCloud and
			// getFileName all depend on this reference.
			this.manager = manager;
		}
		
		/**
		 * 是否允许删除标签
		 * @return 如果允许则返回true，否则返回false
		 */
		public boolean canDelete()
		{
			// Local labels can always be deleted and online labels never; cloud labels follow the
			// login rights, and a record with no manager cannot be deleted.
			if (isLocal())
				return true;
			else if (isOnline())
				return false;
			else if (isCloud())
				return LoginManager.canDeleteTemplate();
			else
				return false;
		}

		/**
		 * 是否允许上传标签
		 * @return 如果允许则返回true，否则返回false
		 */
		public boolean canUpload()
		{
			// Depends only on the login rights, not on which list the record belongs to.
			return LoginManager.canUploadTemplate();
		}

		/** {@inheritDoc} */
		@Override
		public Base.CResult compareTo(Base.CBase another)
		{
			// The result combines a content check and a version check, so a caller can tell a
			// changed description from a new server version.
			if (another instanceof LabelInfo)
			{
				LabelInfo ld = (LabelInfo)another;
				// Content is compared through the text form without a version (toString(false)),
				// so any differing field other than the version counts as ContentChanged.
				Base.CResult content = TextUtils.equals(toString(false), ld.toString(false)) ? Base.CResult.Equal : Base.CResult.ContentChanged;
				Base.CResult version = TextUtils.equals(this.labelVersion, ld.labelVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged;
				return Base.CBase.union(content, version);
			}
			else if (another instanceof Template.TemplateInfo)
			{
				Template.TemplateInfo td = (Template.TemplateInfo)another;
				// Against a server template only flag, state, both names and template ID count as
				// content; size, file and darkness are not part of this comparison.
				Base.CResult content = this.labelFlag     == td.templateFlag
									&& this.labelState    == td.templateState
									&& TextUtils.equals(this.labelName,          td.templateName)
									&& TextUtils.equals(this.internationalName,  td.internationalName)
						            && TextUtils.equals(this.template,           td.templateID) ? Base.CResult.Equal : Base.CResult.ContentChanged;
				Base.CResult version = TextUtils.equals(this.labelVersion, td.templateVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged;
				return Base.CBase.union(content, version);
			}
			else
			{
				// Any other type, or null, counts as changed in both respects.
				return Base.CResult.BothChanged;
			}
		}

		/**
		 * 标签是否属于本地标签
		 * @return 本地标签返回true，否则返回false
		 */
		@JSONField(serialize = false)
		public boolean isLocal()
		{
			// Membership is by identity with the shared instance, so a record built with a
			// different manager object belongs to no list.
			return manager == sLocalLabels;
		}

		/**
		 * 标签是否属于在线标签
		 * @return 在线标签返回true，否则返回false
		 */
		@JSONField(serialize = false)
		public boolean isOnline()
		{
			return manager == sOnlineLabels;
		}

		/**
		 * 标签是否属于云端标签
		 * @return 云端标签返回true，否则返回false
		 */
		@JSONField(serialize = false)
		public boolean isCloud()
		{
			return manager == sCloudLabels;
		}

		/**
		 * 获取标签文件的完整路径
		 * @return 返回标签文件
		 */
		@JSONField(serialize = false)
		public String getFileName()
		{
			// A record not yet tied to a manager has no base path and so no full path; otherwise
			// the manager joins its base path with the file name, waiting first for its list to
			// finish loading.
			if (manager == null)
				return null;
			return manager.getFileName(this);
		}

		/**
		 * 获取标签所属的标签管理器
		 * @return 返回标签管理器
		 */
		@JSONField(serialize = false)
		public LabelsManager getManager()
		{
			return this.manager;
		}

		/**
		 * A stricter equality used for display that compares size, file name, modification time,
		 * manager, full path and shown name; the full-path check can wait for the list to load.
		 */
		public boolean equalsForShowMYShopTemplate(Object o) {
			if(this == o){
				return true;
			}
			if(o == null||getClass()!=o.getClass()){
				return false;
			}
			LabelInfo other = (LabelInfo)o;
			// Float.compare treats two NaN values as equal and keeps 0.0 and -0.0 apart, unlike
			// the == operator.
			if(Float.compare(other.labelWidth,this.labelWidth)!=0){
				return false;
			}
			if(Float.compare(other.labelHeight,this.labelHeight)!=0){
				return false;
			}
			if(!ObjectUtils.isEqual(this.fileName,other.fileName)){
				return false;
			}
			if(this.lastModified!=other.lastModified){
				return false;
			}
			if(!ObjectUtils.isEqual(this.getManager(),other.getManager())){
				return false;
			}
			if(!ObjectUtils.isEqual(this.getFileName(),other.getFileName())){
				return false;
			}
			if(!ObjectUtils.isEqual(this.getShownLabelName(),other.getShownLabelName())){
				return false;
			}
			return true;
		}

		/**
		 * 获取标签显示的名字（如果有当前语言的外语名字，则返回外语名字，否则返回标签名）
		 * @return 返回标签显示的名字
		 */
		@JSONField
		public String getShownLabelName()
		{
			// With internationalName "en=Box|=|de=Kiste" and language "de", the children are
			// "en=Box" and "de=Kiste", and the second one yields "Kiste".
			if (!StringUtils.isEmpty(this.internationalName))
			{
				String langCode = DzApplication.getActualLanguage().code;
				String[] children = this.internationalName.split("[|]=[|]");
				for (String child : children)
				{
					if (StringUtils.contains(child, "="))
					{
						// Only the text before the first '=' is read as the language code; the
						// next part is the translated name returned.
						String[] groups = StringUtils.splitByAny(child, "=");
						if (StringUtils.equalsNullable(groups[0], langCode))
							return groups[1];
					}
				}
			}
			// With no name for the current language, or no translations at all, the plain label
			// name is shown.
			return this.labelName;
		}
	}

	/**
	 * 标签列表变化的通知
	 */
	public final HandlerRegistry piLabelChanged = new HandlerRegistry();

	/**
	 * 标签列表初始化的状态
	 */
	protected volatile int mInitStage = 0;
	/**
	 * 标签列表相对文件路径的基本路径
	 */
	protected String mBasePath = "";
	/**
	 * 保存标签列表
	 */
	protected LabelInfos mLabelInfos = new LabelInfos();
	/**
	 * 以标签文件名（大写）为键，标签为值的标签列表
	 */
	protected Map<String, LabelInfo> mMapLabels = new HashMap<>();
	/**
	 * 按在线用户分组的在线标签列表
	 */
	protected static Map<User.UserInfo, List<LabelInfo>> mMapOnlineAllLabels = new HashMap<>();

	/**
	 * 自动保存Runnable
	 */
	protected Runnable mAutoSaveRunnable;

	/**
	 * 标签列表配置文件名（相对于标签存放的基本路径）
	 */
	public static final String fnLabels = "Labels.bin";
	/**
	 * Lists saved with an older version make the loader parse every label file again; lists saved
	 * with any other version are stamped with this one and saved.
	 */
	public static final String FileVersion = "1.3";

	/**
	 * Batch callbacks are static, so a new batch replaces the callback of one still running.
	 */
	public static BatchDeleteLabelsCallback mBatchDeleteCallback;
	public static BatchUploadLabelsCallback mBatchUploadCallback;
	/**
	 * 初始化所有标签列表
	 * @param context 应用的上下文
	 */
	public static void init(Context context)
	{
		// 本地标签列表初始化
		sLocalLabels.loadLabelInfos(AppPaths.LOCAL_DIR);
		// 在线标签列表初始化
		updateOnlineTemplateList();
		// 云端标签列表初始化
		loadCloudLabelInfos(LoginManager.getLoginUserID());
		// 已打开标签列表初始化
		OpenedLabels.loadOpenedLabels();
	}

	/**
	 * 退出所有标签列表
	 */
	public static void fini()
	{
		// 关闭云端标签列表
		sCloudLabels.closeLabelInfos();
		// The user IDs are cleared after closing, so later refresh checks that compare these IDs
		// no longer match the old user.
		sCloudUserID = null;
		// 关闭在线标签列表
		sOnlineLabels.closeLabelInfos();
		// The online user ID is cleared in the same way, after its list is closed.
		sOnlineUserID = null;
		// 关闭本地标签列表
		sLocalLabels.closeLabelInfos();
		// 保存并关闭已打开标签
		OpenedLabels.closeRunnable();
	}

	/**
	 * 等待所有标签列表初始化结束
	 */
	public static void waitAllReady()
	{
		// Each list is polled in turn; a list that was never loaded counts as ready right away.
		sLocalLabels.waitReady();
		sOnlineLabels.waitReady();
		sCloudLabels.waitReady();
	}

	/**
	 * 复制标签文件及其相关文件
	 * @param srcFile 源标签文件
	 * @param dstFile 目标标签文件
	 * @param rename 是否为复制的标签使用新的标签名
	 * @return 复制并保存成功返回true，否则返回false
	 */
	public static boolean copyFile(String srcFile, String dstFile, boolean rename)
	{
		// A missing source file stops the copy before any destination directory is created.
		if (!FileUtils.isExistingFile(srcFile))
			return false;

		String srcDir = FileUtils.getParentPath(srcFile);
		final String srcBase = FileUtils.getBaseName(srcFile);
		String dstDir = FileUtils.getParentPath(dstFile);
		String dstBase = FileUtils.getBaseName(dstFile);
		FileUtils.ensureDirExists(dstDir);

		// Selects every file in the source directory whose base name equals the source base name.
		// Each is copied under the destination base name with its own extension, so "a.wdfx" and
		// "a.png" become "b.wdfx" and "b.png". Any single copy failure aborts the whole copy.
		List<String> fileNames = FileUtils.listFilesFiltered(srcDir, new StringUtils.StringFilter()
		{
			@Override
			public boolean isNeeded(String s)
			{
				return TextUtils.equals(FileUtils.getBaseName(s), srcBase);
			}
		});
		if (fileNames == null)
			return false;
		for (String fileName : fileNames)
		{
			if (!FileUtils.copyFile(srcDir + fileName, dstDir + dstBase + FileUtils.getExtensionPart(fileName, true)))
				return false;
		}

		// The copied main file is loaded again so its internal references can be pointed at the
		// copied files.
		LabelControl label = LabelControl.loadLabel(dstFile, new LabelViewSettings(false));
		if (label == null)
			return false;
		// The copy takes its destination base name as template ID, so it no longer shares an ID
		// with the source label.
		label.setTemplateID(dstBase);
		// The raw source text is read only to find the background tag, which is not read back from
		// the loaded label here.
		String content = FileUtils.readFileText(srcFile);
		if (rename)
		{
			// A renamed copy takes the first unused default name from the local list, for both the
			// plain name and the international name.
			String labelName = sLocalLabels.getFirstUnusedName();
			label.setLabelName(labelName);
			label.setInternationalName(labelName);
		}
		// 背景图片改为复制后的文件名
		String background = extractContent(content, "background");
		// Only the background's extension is kept; for background "a.png" copied to base "b" the
		// label now loads "b.png" from the destination directory.
		if (!StringUtils.isEmpty(background))
		{
			String backgroundName = dstBase + FileUtils.getExtensionPart(background, true);
			label.loadFromPath(dstDir + backgroundName);
		}
		// 图片控件改为复制后的文件名
		List<?> items = label.getChildren2().getItems();
		// Image controls keep their extension and take the destination base name, matching the
		// files copied above, so "a.jpg" becomes "b.jpg".
		if (items != null)
		{
			for (Object o : items)
			{
				if (o instanceof ImageControl)
				{
					ImageControl image = (ImageControl) o;
					String imageFile = image.getContent();
					if (!StringUtils.isEmpty(imageFile))
						image.setContent(dstBase + FileUtils.getExtensionPart(imageFile, true));
				}
			}
		}
		// The result depends on the final save, so all earlier file copies can stay on disk even
		// when it returns false.
		return label.save();
	}

	/**
	 * Dispatches on the record's list, and each branch checks its own delete right first.
	 */
	public static void deleteLabel(final LabelInfo lb, DeleteLabelCallback callback){
		if(lb == null){
			return;
		}
		// The full path is taken before branching, which waits for the record's list to finish
		// loading.
		String fileName = lb.getFileName();
		if(lb.isLocal()){
			if(LoginManager.canDeleteLocalTemplate())
				deleteLabel(sLocalLabels,fileName,callback);
		} else if(lb.isOnline()){
			// Online labels are never deleted here; the toast only shows when the online delete
			// right is missing.
			if(!LoginManager.canDeleteOnlineTemplate()){
				ToastUtils.show(DzApplication.getContext().getResources().getText(StringIds.msg_label_delete_online));
			}
		} else if(lb.isCloud()){
			if(LoginManager.canDeleteTemplate()){
				// A cloud label whose file is not on disk is left alone, and its callback is not
				// called.
				if(FileUtils.fileExists(new File(fileName))){
					deleteLabel(sCloudLabels,fileName,callback);
				}
			}
		}
	}

	/**
	 * Callers pass the full file path, which is used both to find the files to remove and as the
	 * key for onLabelDeleted.
	 */
	public static void deleteLabel(LabelsManager manager, final String labelFile, final DeleteLabelCallback callback){
		if(manager == sLocalLabels){
			// Deletes every file in the label's directory named after the label's base name with
			// any extension, using the ".*" pattern. The list is updated and the callback fires
			// only if at least one file was removed.
			int ret = FileUtils.deleteMatching(FileUtils.getParentPath(labelFile), FileUtils.getBaseName(labelFile) + ".*");
			if (ret > 0)
			{
				manager.onLabelDeleted(labelFile);
				if(callback!=null){
					// The flag is set only when a callback exists, so deleteLabels can report at
					// the end which list lost a label.
					hasLocalLabelDeleted = true;
					callback.deletedLabel();
				}
			}
		}else if(manager == sCloudLabels){//删除云端
			// The template ID sent to the server is the base name of the path segment at index 11;
			// paths with fewer segments report completion without any request.
			String loginID = LoginManager.getLoginID();
			String[] segments = labelFile.split(File.separator);
			if(segments.length<=11){
				callback.deletedLabel();
				return;
			}
			String fileName = segments[11];
			String templateID = FileUtils.getBaseName(fileName);
			deleteTemplateRequest(loginID,templateID, new OnCompleteCallback()
			{
				@Override
				public void onComplete(Object data)
				{
					// A successful request returns a DeleteTemplateInfo, while a failure hands
					// back the ApiResult, so the type tells the two apart.
					if (data instanceof Template.DeleteTemplateInfo)
					{
						// Local files are removed only after the server has confirmed the delete,
						// using the base name followed by "*.*" as the pattern.
						int ret = FileUtils.deleteMatching(FileUtils.getParentPath(labelFile), FileUtils.getBaseName(labelFile) + "*.*");
						if (ret > 0)
						{
							sCloudLabels.onLabelDeleted(labelFile);
							if(callback!=null){
								hasCloudLabelDeleted = true;
								callback.deletedLabel();
							}
						}
					}else {
						// On failure only the end-of-batch code is sent, and the callback is not
						// called.
						sCloudLabels.piLabelChanged.sendCode(WhatAllLabelsDeleted);
					}
				}
			});
		}
	}

	/**
	 * Loads every .wdfx file in the directory and hands each one to checkFontsFromLabelControl; a
	 * missing directory does nothing.
	 */
	public static void checkFontsFromPath(final String path){
		List<String> fileNames;
		if(PathUtils.exists(path)){
			fileNames = FileUtils.listFilesFiltered(path, new StringUtils.StringFilter()
			{
				@Override
				public boolean isNeeded(String s)
				{
					return StringUtils.endsWith(s, ".wdfx");
				}
			});
			if(fileNames != null){
				for(String fileName : fileNames){
					final LabelControl label = LabelControl.loadLabel(FileUtils.appendSeparator(path) + fileName , new LabelViewSettings(false));
					checkFontsFromLabelControl(label);
				}
			}
		}
	}
	/**
	 * Asks FontManager to download each font named by a text control, at the top level and one
	 * level inside tables; deeper nesting is not searched.
	 */
	public static void checkFontsFromLabelControl(LabelControl control){
		if(control == null){
			return;
		}
		for(Object o : control.getChildren2().getItems()){
			if(o instanceof FontControl){
				String fontName = ((FontControl) o).getFontName();
				FontManager.downloadFont(fontName);
			} else if(o instanceof TableControl){
				ItemCollection fontControls = ((TableControl)o).getChildren2();
				if(fontControls!=null){
					for(Object fontControl : fontControls.getItems()){
						if(fontControl instanceof FontControl){
							String fontName = ((FontControl) fontControl).getFontName();
							FontManager.downloadFont(fontName);
						}
					}
				}
			}
		}
	}

	/**
	 * 把标签渲染成图片并分享
	 * @param mContext 上下文
	 * @param mLabelView 标签视图
	 * @param labelFile 标签文件
	 */
	public static void shareLabelBmp(final Context context, final LabelView labelView, final String labelFile){
		// The loading dialog is shown before the worker starts and is dismissed by the worker
		// after the share chooser has been started.
		final Dialog waitingDialog = DialogHelper.createLoadingDialog(context,"");
		if(waitingDialog!=null){
			waitingDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The view is refreshed before rendering so the bitmap shows the current content.
				labelView.refreshView(true);
				//截图存放到temp
				String savePath = AppPaths.TEMP_DIR+FileUtils.getBaseName(labelFile)+".png";
				//QQ分享缓存中的同名文件
				String shareFilePath = FileUtils.appendSeparator(FileUtils.appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath())+"Android/data/com.tencent.mobileqq/cache/share/") + FileUtils.getBaseName(labelFile)+".png";
				// The rendered bitmap is saved into the temp folder under the label's base name
				// with a .png extension.
				DzBitmap.save(labelView.renderBitmap(BaseControl.DrawResult.Share, 0), savePath);
				File imageFile = new File(savePath);
				// A file with the same name is removed from another app's share cache under
				// external storage.
				if (FileUtils.isExistingFile(shareFilePath))
					FileUtils.deleteFile(shareFilePath);
				Uri uri = FileUtils.getUriForFile(context, imageFile);
				// FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the provider URI, and
				// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/png");
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				/** 分享的图片*/
				share.putExtra(Intent.EXTRA_STREAM, uri);
				context.startActivity(Intent.createChooser(share,context.getResources().getString(StringIds.DzCommon_share)));
				if(waitingDialog!=null){
					waitingDialog.dismiss();
				}

			}
		}).start();
	}

	/**
	 * Nothing happens without a view; the temp folder is emptied first so only this label's files
	 * are shared.
	 */
	public static void shareLabelTemp(final Context context, final LabelView labelView, final String labelFile){
		if (labelView != null){
			String tempPath = AppPaths.TEMP_DIR;
			if(PathUtils.exists(tempPath)){
				PathUtils.ensureEmpty(tempPath);
			}
			final Dialog waitingDialog = DialogHelper.createLoadingDialog(context,"");
			if(waitingDialog!=null){
				waitingDialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// If the temp folder is missing, nothing is shared, but the dialog is still
					// dismissed.
					if(PathUtils.isDirectory(AppPaths.TEMP_DIR)){
						// The label is loaded again from the view's file rather than taken from
						// the view's in-memory state.
						LabelControl label = LabelControl.loadLabel(labelView.getFileName(), new LabelViewSettings(false));
						File wdfxFile = uploadShareFile(labelFile,label);
						String storagePath = FileUtils.appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
						//QQ分享缓存中的同名文件
						String qqFilePath = FileUtils.appendSeparator(storagePath + "Android/data/com.tencent.mobileqq/cache/share/") + FileUtils.getFileName(labelFile);
						//微信下载目录中的同名文件
						String wxFilePath = FileUtils.appendSeparator(storagePath + "tencent/MicroMsg/Download/") + FileUtils.getFileName(labelFile);
						//删除上次分享的文件
						if (FileUtils.isExistingFile(qqFilePath))
							FileUtils.deleteFile(qqFilePath);
						//删除上次分享的文件
						if (FileUtils.isExistingFile(wxFilePath))
							FileUtils.deleteFile(wxFilePath);
						// An empty or missing package file is not shared.
						if (wdfxFile != null && wdfxFile.length() > 0) {//文件大小大于0时再分享
							Uri uri = FileUtils.getUriForFile(context, wdfxFile);
							Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							/** 分享的文件流*/
							share.putExtra(Intent.EXTRA_STREAM, uri);
							// The subject is a fixed name, whatever the label is called.
							share.putExtra(Intent.EXTRA_SUBJECT, "MYFILE.wdfx");
							context.startActivity(Intent.createChooser(share, context.getResources().getString(StringIds.DzCommon_share)));
						}
					}
					if(waitingDialog !=null && waitingDialog.isShowing()){
						waitingDialog.dismiss();
					}
				}
			}).start();
		}
	}

	private static void deleteTemplateRequest(String loginID, String templateID, final OnCompleteCallback callback)
	{
		// The login and template IDs travel in the query string of a DELETE request.
		String url = LoginManager.sCloudURL + "/api/template?loginID=" + loginID + "&templateID=" + templateID;
		ApiResult.request(url, (Map<String, Object>) null,
				RequestMethod.DELETE,
				Template.DeleteTemplateInfo.class, new ApiResult.Listener<Template.DeleteTemplateInfo>()
				{
					@Override
					public void onFailed(ApiResult result)
					{
						// On failure the caller gets the ApiResult itself, after the default
						// failure handling has run.
						super.onFailed(result);
						if (callback != null)
							callback.onComplete(result);
					}

					@Override
					public void onSucceed(Template.DeleteTemplateInfo data)
					{
						if (callback != null)
							callback.onComplete(data);
					}
				});
	}

	private static void uploadTemplateRequest(Template.UploadTemplateInfo info, final OnCompleteCallback callback)
	{
		// The upload goes to the same template endpoint, with the login ID in the query string.
		String url = LoginManager.sCloudURL + "/api/template?loginID=" + LoginManager.getLoginID();
		ApiResult.request(url, info,
				Template.UploadTemplateInfo.class, new ApiResult.Listener<Template.UploadTemplateInfo>()
				{
					@Override
					public void onFailed(ApiResult result)
					{
						// A status asking for a new login shows its own message instead of the
						// default failure handling; the callback still runs either way.
						if (result != null && result.statusCode == ApiResult.StatusCode_NeedRelogin)
							ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin));
						else
							super.onFailed(result);
						if (callback != null)
							callback.onComplete(result);
					}

					@Override
					public void onSucceed(Template.UploadTemplateInfo data)
					{
						super.onSucceed(data);
						if (callback != null)
							callback.onComplete(data);
					}
				});
	}

	/**
	 * Returns the text between the first opening tag and the next closing tag; for label
	 * "background" and "<background>a.png</background>" it returns "a.png".
	 */
	private static String extractContent(String text, String label)
	{
		// Empty text, or text without the opening tag, gives null.
		if (StringUtils.isEmpty(text))
			return null;

		String end = "</" + label + ">";
		label = "<" + label + ">";
		int from = 0;
		int i = text.indexOf(label, from);
		if (i < 0)
			return null;

		int j = text.indexOf(end, i);

		return text.substring(i + label.length(), j);
	}


	/**
	 * Builds the upload package in the temp folder and returns its text; the content is returned
	 * only if the temp folder was then emptied.
	 */
	public static String uploadTemContent(String labelPath, LabelControl label)
	{
		//判断临时文件夹是否存在
		String tempPath = AppPaths.TEMP_DIR;
		if(PathUtils.isDirectory(tempPath)){
			File wdfxFile = uploadShareFile(labelPath,label);
			if (wdfxFile != null && wdfxFile.length() > 0)
			{
				String context = FileUtils.readFileText(wdfxFile);
				if(!StringUtils.isEmpty(context)){
					//删除上传的wdfx文件和wdfx相关文件
					boolean delRet = PathUtils.ensureEmpty(tempPath);
					if (delRet)
						return context;
				}
			}
		}
		return null;
	}

	/**
	 * Writes the label into the temp folder as a .wdfx named after its template ID, with its side
	 * files next to it.
	 */
	public static File uploadShareFile(String labelPath,LabelControl label)
	{
		if (label == null) return null;
		if (StringUtils.isEmpty(labelPath)) return null;

		String labelFile = AppPaths.TEMP_DIR +label.getTemplateID()+ ".wdfx";
		String base = FileUtils.getBaseName(labelPath);
		//复制原标签的数据图片至temp文件夹中
		String labelDir = "";
		// The list is chosen by a path marker; online and cloud labels keep the user's folder name
		// as the parent directory.
		if (StringUtils.contains(labelPath, "/Local/"))
		{ // 本地标签
			labelDir = AppPaths.LOCAL_DIR;
		}else if (StringUtils.contains(labelPath, "/Online/"))
		{ // 在线标签
			labelDir = AppPaths.ONLINE_DIR+FileUtils.getParentName(labelPath)+ File.separator;
		}else if (StringUtils.contains(labelPath, "/Remote/"))
		{ // 云端标签
			labelDir = AppPaths.REMOTE_DIR+FileUtils.getParentName(labelPath)+ File.separator;
		}
		// A path without any of the three markers gives null, and nothing is copied.
		if(!StringUtils.isEmpty(labelDir)){
			// Copies the helper files whose names start with the label's base name and end in
			// "_dtmp".
			ArrayList<String> filesName = getFilesName(labelDir,base);
			for (String name : filesName){
				if(!StringUtils.endsWith(name, ".wdfx")) {
					FileUtils.copyFile(labelDir+name, AppPaths.TEMP_DIR+name);
				}
			}
			if(label.hasDataSource(true)){
				String dataFileName = label.getDataInfo().mFileName;
				// A label with a data source also takes the "<data file base>.images" folder from
				// the image directory.
				String srcDir = AppPaths.IMAGE_DIR + FileUtils.getBaseName(dataFileName) + ".images";
				boolean isSuccess = PathUtils.copyDirectory(srcDir, AppPaths.TEMP_DIR);
				// If copying the image folder fails, the label is still saved below without it.
				if(isSuccess && label.saveToFile(labelFile,true)){
					return new File(labelFile);
				}
			}
			if(label.saveToFile(labelFile,true)){
				return new File(labelFile);
			}

		}
		// A null result tells both share and upload to do nothing further.
		return null;
	}


	/**
	 * 遍历文件夹下指定文件名开头的临时文件
	 * @param dir 指定的文件路径
	 * @param fname 文件名
	 * @return 返回找到的文件名列表
	 */
	public static ArrayList<String> getFilesName(String dir, String fname) {
		// Empty arguments and unreadable directories both give an empty list, never null.
		if (TextUtils.isEmpty(dir)
				|| TextUtils.isEmpty(fname)) {
			return new ArrayList<String>();
		}
		ArrayList<String> list = new ArrayList<String>();
		File[] file = new File(dir).listFiles();
		if (file == null) {
			return list;
		}
		for (int i = 0; i < file.length; i++) {
			if (!file[i].isDirectory()){
				String filenames= file[i].getName();
				// The match is on the start of the trimmed name, so base "a" also picks
				// "ab_1_dtmp" as well as "a_1_dtmp".
				if(filenames.trim().startsWith(fname) && filenames.endsWith("_dtmp"))
					list.add(filenames);
			}
		}
		return list;
	}

	/**
	 * 创建标签配置信息比较函数
	 * @param type 排序方式
	 * @return 返回标签配置信息比较函数
	 */
	public static Comparator<LabelInfo> getLabelInfoComparator(int type)
	{
		// Values 1 to 7 pick the matching SORT_ constant; 0 and any other value sort by name
		// ascending.
		switch (type)
		{
			case 1: // 名称降序
				return new Comparator<LabelInfo>()
				{
					@Override
					public int compare(LabelInfo a, LabelInfo b)
					{
						// In this order a null record sorts before any other record.
						if (a == null) return b == null ? 0 : -1;
						if (b == null) return 1;
						// Natural comparison with the arguments swapped gives descending names,
						// keeping "Label2" next to "Label10" in numeric order.
						return StringUtils.naturalCompare(b.labelName, a.labelName);
					}
				};
			case 2: // 宽度升序
				return new Comparator<LabelInfo>()
				{
					@Override
					public int compare(LabelInfo a, LabelInfo b)
					{
						if (a == null) return b == null ? 0 : -1;
						if (b == null) return 1;
						return NumberUtils.compareFloat(a.labelWidth, b.labelWidth);
					}
				};
			case 3: // 宽度降序
				return new Comparator<LabelInfo>()
				{
					@Override
					public int compare(LabelInfo a, LabelInfo b)
					{
						// Descending orders put null records last by reversing the null results as
						// well as the values.
						if (a == null) return b == null ? 0 : 1;
						if (b == null) return -1;
						return NumberUtils.compareFloat(b.labelWidth, a.labelWidth);
					}
				};
			case 4: // 高度升序
				return new Comparator<LabelInfo>()
				{
					@Override
					public int compare(LabelInfo a, LabelInfo b)
					{
						if (a == null) return b == null ? 0 : -1;
						if (b == null) return 1;
						return NumberUtils.compareFloat(a.labelHeight, b.labelHeight);
					}
				};
			case 5: // 高度降序
				return new Comparator<LabelInfo>()
				{
					@Override
					public int compare(LabelInfo a, LabelInfo b)
					{
						if (a == null) return b == null ? 0 : 1;
						if (b == null) return -1;
						return NumberUtils.compareFloat(b.labelHeight, a.labelHeight);
					}
				};
			case 6: // 修改时间升序
				return new Comparator<LabelInfo>()
				{
					@Override
					public int compare(LabelInfo a, LabelInfo b)
					{
						if (a == null) return b == null ? 0 : -1;
						if (b == null) return 1;
						return NumberUtils.compareLong(a.lastModified, b.lastModified);
					}
				};
			case 7: // 修改时间降序
				return new Comparator<LabelInfo>()
				{
					@Override
					public int compare(LabelInfo a, LabelInfo b)
					{
						if (a == null) return b == null ? 0 : 1;
						if (b == null) return -1;
						return NumberUtils.compareLong(b.lastModified, a.lastModified);
					}
				};
			default: // 名称升序
				return new Comparator<LabelInfo>()
				{
					@Override
					public int compare(LabelInfo a, LabelInfo b)
					{
						// In the default name order, null records sort last, unlike the ascending
						// width, height and time orders.
						if (a == null) return b == null ? 0 : 1;
						if (b == null) return -1;
						return StringUtils.naturalCompare(a.labelName, b.labelName);
					}
				};
		}
	}

	/** 标签配置信息比较函数（按用户标签标志和标签名进行比较） */
	public static final Comparator<LabelInfo> LabelInfoComparator = new Comparator<LabelInfo>()
	{
		@Override
		public int compare(LabelInfo a, LabelInfo b)
		{
			// Lower user-template flags come first; the difference of two flags is returned
			// directly as the comparison result.
			if(a.userTemplateFlag != b.userTemplateFlag){
				return a.userTemplateFlag-b.userTemplateFlag;
			}
			// Within the same flag, names are compared without regard to case, and null names are
			// handled by the helper.
			return StringUtils.compareNullableIgnoreCase(a.labelName, b.labelName);
		}
	};

	/** 云端或在线标签模板的下载请求管理 */
	protected class CloudTemplateRequests
	{
		/** 需新下载的标签数量 */
		int newTemplateCount = 0;
		/** 已新下载的标签数量 */
		int newRefreshedCount = 0;
		/** 需更新标签总数量 */
		int updateTemplateCount = 0;
		/** 已更新标签数量 */
		int updateRefreshedCount = 0;
		/** 尚未发出请求的标签模板列表，数值为模板文件名（没有后缀） */
		final Map<String, String> waitingTemplates = new HashMap<>();
		/** 正在下载的标签模板请求 */
		final Map<String, Request<String>> mapRequests = new HashMap<>();

		/** 已显示错误信息的错误码 */
		final Map<String, Object> mapShownErrors = new HashMap<>();

		/** 同步标签模板的用户编号 */
		final String loginUserID;

		/**
		 * The list whose files this batch downloads; it decides which user ID the validity checks
		 * compare against.
		 */
		LabelsManager sManager;

		/**
		 * Set only for the cloud list; online batches leave it null.
		 */
		String loginID;
		
		CloudTemplateRequests(LabelsManager manager, String loginUserID)
		{
			this.loginUserID = loginUserID;
			this.sManager = manager;
			if(manager == sCloudLabels){
				loginID = LoginManager.getLoginID();
			}
		}

		void putRequest(String templateID, Request<String> r)
		{
			// Keys are upper-cased so "abc" and "ABC" count as one template; an ID that becomes
			// empty is not stored.
			templateID = StringUtils.upperKey(templateID);
			if (TextUtils.isEmpty(templateID))
				return;

			// The request map is read from response callbacks as well, so each access holds the
			// shared lock.
			synchronized (DzApplication.lock)
			{
				mapRequests.put(templateID, r);
			}
		}

		Request<String> getRequest(String templateID)
		{
			synchronized (DzApplication.lock)
			{
				templateID = StringUtils.upperKey(templateID);
				return mapRequests.get(templateID);
			}
		}

		boolean contains(String templateID)
		{
			templateID = StringUtils.upperKey(templateID);
			synchronized (DzApplication.lock)
			{
				// A template counts as queued whether it is still waiting or already being
				// downloaded, so refreshCloudLabelsContent never queues it twice.
				return mapRequests.containsKey(templateID) || waitingTemplates.containsKey(templateID);
			}
		}

		/**
		 * A response is used only while this batch is still current, the user has not changed and
		 * the request stored for the template is the same one that answered.
		 */
		boolean isValid(String templateID, Request<String> request)
		{
			synchronized (DzApplication.lock)
			{
				// 如果当前请求已被停止，则返回false
				if (sTemplateRequests != this)
					return false;
				
				// The current user is taken from the login for the cloud list and from the last
				// online user otherwise.
				String loginUserID;
				if (this.sManager == sCloudLabels) {
					loginUserID = LoginManager.getLoginUserID();
				} else {
					loginUserID = UserManager.getLastUserID();
				}
				// 如果用户已经发生变化，则返回false
				if (!StringUtils.equalsLoose(this.loginUserID, loginUserID))
					return false;

				// 如果请求已失效，则返回false
				return getRequest(templateID) == request;
			}
		}

		int getTemplateCount()
		{
			return newTemplateCount + updateTemplateCount;
		}

		int getRefreshedCount()
		{
			return newRefreshedCount + updateRefreshedCount;
		}

		/**
		 * Returns true when the batch has ended or been replaced, and false while it goes on or
		 * when the template was not in flight.
		 */
		boolean onFinished(String templateID, boolean byRequestSucceeded)
		{
			synchronized (DzApplication.lock)
			{
				// 如果当前请求已被停止，则返回false
				if (sTemplateRequests == null)
					return false;

				// 如果当前请求已被并发取代，则返回true
				if (sTemplateRequests != this)
					return true;

				// 如果请求已不存在，则返回false
				templateID = StringUtils.upperKey(templateID);
				if (!mapRequests.containsKey(templateID))
					return false;
				// Freeing a slot lets triggerRequests start the next waiting template before the
				// totals are checked.
				mapRequests.remove(templateID);
				triggerRequests();

				// 以下是结束后的常规处理
				int newRefreshedCount = getRefreshedCount();
				int newTemplateCount = getTemplateCount();

				// With nothing waiting and nothing in flight, the batch ends: the summary toast
				// shows, the batch is cleared and WhatLabelsFinished is sent.
				if (mapRequests.isEmpty() && waitingTemplates.isEmpty())
				{
					if (newRefreshedCount >= newTemplateCount)
						ToastUtils.show(ResourceUtils.getFormattedString(StringIds.DzDataController_label_sync_end, newRefreshedCount));
					else
						ToastUtils.show(ResourceUtils.getFormattedString(StringIds.msg_label_sync_end2, newRefreshedCount, newTemplateCount - newRefreshedCount));
					sTemplateRequests = null;
					piLabelChanged.sendCode(WhatLabelsFinished);
					return true;
				}

				if (!byRequestSucceeded)
					return false;

				// Progress shows on every fifth success; with 7 templates and 5 done, the toast
				// reads 5 done and 2 left.
				if (getRefreshedCount() % 5 == 0)
					ToastUtils.show(ResourceUtils.getFormattedString(StringIds.DzDataController_msg_label_sync_ongoing, newRefreshedCount, newTemplateCount - newRefreshedCount));
				return false;
			}
		}

		void triggerRequests()
		{
			// 尚未下载的标签不为空，并且正在下载的请求少于3个，则发出新的下载请求
			while (!waitingTemplates.isEmpty() && mapRequests.size() < 3)
			{
				// The key taken is already upper-cased, and that upper-cased ID is what the
				// request sends.
				final String templateID = DzArrays.firstOrNull(waitingTemplates.keySet());
				waitingTemplates.remove(templateID);

				Map<String, Object> params = new HashMap<>();
				params.put("templateID", templateID);

				// A GET request per template; its listener ends or processes the entry under the
				// same key.
				final Request<String> request = ApiResult.request(LoginManager.sCloudURL + "/api/template", params, RequestMethod.GET, Template.TemplateResult.class,
																  new ApiResult.Listener<Template.TemplateResult>()
																  {
																	  @Override
																	  public void onFailed(ApiResult result)
																	  {
																		  synchronized (DzApplication.lock)
																		  {
																			  // Answers from a replaced batch or an earlier user
																			  // are dropped without touching the counts.
																			  if (!isValid(templateID, mRequest))
																				  return;
																			  
																			  onFinished(templateID, false);

																			  if(result!=null){
																				  int errorCode = result.statusCode;
																				  // Status codes of 90 and above are shown once per
																				  // code in a batch, so many templates failing the
																				  // same way give a single message.
																				  if (errorCode >= 90) {
																					  String code = Integer.toString(errorCode);
																					  //同一错误码只提示一次
																					  if (sTemplateRequests == CloudTemplateRequests.this && !mapShownErrors.containsKey(code))
																					  {
																						  mapShownErrors.put(code, null);
																						  super.onFailed(result);
																					  }
																					  return ;
																				  }
																			  }
																			  super.onFailed(result);
																		  }
																	  }

																	  @Override
																	  public void onSucceed(final Template.TemplateResult data)
																	  {
																		  // A response for a different template ends this
																		  // entry without counting it as refreshed.
																		  if (!StringUtils.equalsLoose(templateID, data.templateID))
																		  {
																			  onFinished(templateID, false);
																			  return;
																		  }

																		  if (!isValid(templateID, mRequest))
																			  return;
																		  super.onSucceed(data);

																		  // The file work runs on a worker thread, and the
																		  // entry ends with the outcome of saving it.
																		  new WorkThread()
																		  {
																			  @Override
																			  public void loop()
																			  {
																				  boolean isRefreshed = onNewCloudLabel(sManager, mRequest, data);
																				  onFinished(templateID, isRefreshed);
																			  }
																		  }.start(4);
																	  }
																  });

				// A request that could not be created leaves the template in neither map, so it is
				// not tried again in this batch.
				if (request != null)
					putRequest(templateID, request);
			}
		}
	}

	/**
	 * 云端或者是在线的模板请求
	 */
	protected CloudTemplateRequests sTemplateRequests;

	/**
	 * 获取标签列表初始化的状态
	 * @return 返回true为已经初始化就绪，返回false为正在初始化
	 */
	public boolean isReady()
	{
		// Stage 1 means loading; 0 (never loaded or closed) and 2 (loaded) both count as ready.
		return this.mInitStage != 1;
	}

	/**
	 * 等待标签列表初始化结束
	 */
	public void waitReady()
	{
		// A caller holding the lock never sees the load end, since the loader publishes it under
		// that lock, so it goes on at once.
		if (Thread.holdsLock(DzApplication.lock))
			return;
		// Polls every 50 ms until the loader publishes stage 2; an interrupt ends the wait early.
		while (!isReady())
		{
			try
			{
				Thread.sleep(50);
			}
			catch (Throwable e)
			{
				break;
			}
		}
	}

	/**
	 * 关闭标签列表
	 */
	public void closeLabelInfos()
	{
		synchronized (DzApplication.lock)
		{
			// A pending delayed save is run at once so the old list is written to its old path
			// before the fields are reset.
			if (this.mAutoSaveRunnable != null)
			{
				// 立即执行一次保存配置文件
				this.mAutoSaveRunnable.run();
				this.mAutoSaveRunnable = null;
			}
			// Resetting to stage 0 makes the closed list count as ready, so waiters do not block
			// on a list that will not load.
			this.mInitStage = 0;
			this.mBasePath = "";
			this.mLabelInfos = new LabelInfos();
			this.mMapLabels.clear();
		}
	}

	/**
	 * 加载标签列表信息
	 * @param path 基本路径
	 * @return 返回true表示开始加载，返回false表示没有需要关闭的标签列表
	 */
	public boolean loadLabelInfos(String path)
	{
		// An empty path closes the current list; if no list was open there is nothing to close, so
		// it returns false without notifying.
		if (TextUtils.isEmpty(path))
		{
			synchronized (DzApplication.lock)
			{
				if (TextUtils.isEmpty(mBasePath))
					return false;
			}
			closeLabelInfos();
			piLabelChanged.sendCode(WhatLabelList);
			return true;
		}

		final String basePath = FileUtils.appendSeparator(path);
		FileUtils.ensureDirExists(basePath);
		// The list is marked as loading before the worker starts, so waitReady blocks from this
		// point on.
		mInitStage = 1;
		final LabelsManager manager = this;
		new WorkThread()
		{
			@Override
			public void loop()
			{
				// A missing or unreadable Labels.bin gives an empty list, and every file check
				// below then starts from nothing.
				LabelInfos infos = Base.parse(FileUtils.readFileText(basePath + fnLabels), LabelInfos.class);
				if (infos == null)
					infos = new LabelInfos();
				if (infos.items == null)
					infos.items = new DzArrayList<>();
				// An older saved version forces each listed label to be parsed again, even if its
				// file time and size are unchanged.
				boolean needUpdate = StringUtils.compareNullable(infos.fileVersion, FileVersion) < 0;
				boolean needSave = false;
				Map<String, LabelInfo> mapLabels = new HashMap<>();
				// The walk runs backwards so removing an entry by index does not shift entries not
				// yet visited; for duplicates the entry nearest the end is kept.
				for (int i = infos.items.size() - 1; i >= 0; -- i)
				{
					LabelInfo li = infos.items.get(i);
					if (li != null && !TextUtils.isEmpty(li.fileName) && !mapLabels.containsKey(StringUtils.upperKey(li.fileName)))
					{
						File lf = new File(basePath + li.fileName);
						if (!lf.exists())
						{
							// For a missing file, a record with no server version is dropped, one
							// with a downloaded version loses that local version so it is fetched
							// again, and one with neither is kept as it is.
							if (TextUtils.isEmpty(li.labelVersion))
								infos.items.remove(i);
							else if(!TextUtils.isEmpty(li.labelVersionL))
								li.labelVersionL = null;
							else
								continue;
							needSave = true;
							continue;
						}
						// A changed modification time or size means the file was edited outside
						// the list, so its details are read again; a file that no longer parses is
						// dropped.
						if (needUpdate || li.lastModified != lf.lastModified() || li.fileSize != lf.length())
						{
							if (!loadLabelInfo(li, lf))
							{
								infos.items.remove(i);
								needSave = true;
								continue;
							}
							needSave = true;
						}
						// Missing settings from older lists get defaults: normal orientation, gap
						// type Gap and darkness 255.
						if (li.orientation == null)
						{
							li.orientation = DzBitmap.Direction.Normal;
							needSave = true;
						}
						if (li.gapType == null)
						{
							li.gapType = LabelControl.GapType.Gap;
							needSave = true;
						}
						if (li.printDarkness == 0)
						{
							li.printDarkness = 255;
							needSave = true;
						}

						// Records read from disk have no manager, so each kept one is tied to this
						// list here.
						li.manager = manager;
						mapLabels.put(StringUtils.upperKey(li.fileName), li);
					}
					else
					{
						infos.items.remove(i);
						needSave = true;
					}
				}

				// Only the local list adopts unlisted .wdfx files, since online and cloud files
				// come from the server list.
				if (manager != sCloudLabels && manager != sOnlineLabels)
				{//本地标签：加入列表中没有记录的标签文件
					ArrayList<String> fileNames = FileUtils.listFilesMatching(basePath, "*.wdfx");
					if (fileNames != null)
					{
						for (String fileName : fileNames)
						{
							if (!mapLabels.containsKey(StringUtils.upperKey(fileName)))
							{
								File lf = new File(basePath + fileName);
								LabelInfo li = new LabelInfo(LabelsManager.this);
								if (loadLabelInfo(li, lf))
								{
									infos.items.add(li);
									mapLabels.put(StringUtils.upperKey(li.fileName), li);
									needSave = true;
								}
							}
						}
					}
				}
				DzArrayList<LabelInfo> list = new DzArrayList<>();
				list.addAll(infos.items);
				// The list is sorted by user-template flag, then by name, before it is published.
				list.sort(LabelInfoComparator);
				infos.items = list;

				// Any version other than the current one is restamped, which also forces a save.
				if (!StringUtils.equalsNullable(infos.fileVersion, FileVersion))
				{
					infos.fileVersion = FileVersion;
					needSave = true;
				}
				if(manager != sCloudLabels && manager != sOnlineLabels){
					// Local labels whose record has no template ID get it read from their file.
					if (!CollectionUtils.isEmpty(infos.items)) {
						for (LabelInfo lb : infos.items) {
							if (lb != null && StringUtils.isBlank(lb.template)) {
								loadLabelTemplateId(lb, basePath + lb.fileName);
							}
						}
					}
				}
				// Base path, list, key map and stage 2 are published together under the lock, so
				// readers see either the old list or the whole new one.
				synchronized (DzApplication.lock)
				{
					mBasePath = basePath;
					mLabelInfos = infos;
					mMapLabels = mapLabels;
					mInitStage = 2;
				}
				piLabelChanged.sendCode(WhatLabelList);

				// The save runs after the change notice and is itself delayed, so several changes
				// found in one load lead to a single write.
				if (needSave)
					saveLabelInfos();
				// The server refresh for cloud and online lists is posted to the main handler
				// after loading, so it works on the list just published.
				if(manager == sCloudLabels){
					//更新云端标签列表
					ViewHandlers.getMainHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
							refreshCloudLabelsList(false);
						}
					});
				}
				if(manager == sOnlineLabels){
					//更新在线标签列表
					ViewHandlers.getMainHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
							refreshOnlineLabelsList(false);
						}
					});
				}
			}
		}.start(4);
		return true;
	}


	/**
	 * Called after one label's delete completed; deleteLabels uses it to move to the next label.
	 */
	public interface DeleteLabelCallback{
		void deletedLabel();
	}

	//删除标签
	public static void batchDeleteLabels(Context context, List<LabelInfo> lbs, final BatchDeleteLabelsCallback callback){
		// The caller's list is kept and emptied from the front as labels are deleted.
		mDeleteLabelInfos = lbs;
		mBatchDeleteCallback = callback;
		sCloudLabels.piLabelChanged.sendCode(WhatStartDeleteLabel);
		deleteLabels();
	}

	public static void deleteLabels() {
		// Deletes the head of the list and continues from the delete callback, so labels are
		// removed one after another.
		if (mDeleteLabelInfos != null) {
			List<Object> listInfos = new ArrayList<>();
			listInfos.add(mDeleteLabelInfos);
			if(mDeleteLabelInfos.size()>0){
				// The callback removes the label just handled and recurses, so the next delete
				// starts only after the previous one reported completion.
				deleteLabel(mDeleteLabelInfos.get(0), new DeleteLabelCallback() {
					@Override
					public void deletedLabel() {
						mDeleteLabelInfos.remove(0);
						deleteLabels();
					}
				});
			} else {
				// When both local and cloud deletions happened, only the local list is notified,
				// and the flags are then reset for the next batch.
				if(hasLocalLabelDeleted){
					sLocalLabels.piLabelChanged.sendCode(WhatAllLabelsDeleted);
				}else if(hasCloudLabelDeleted){
					sCloudLabels.piLabelChanged.sendCode(WhatAllLabelsDeleted);
				}
				hasLocalLabelDeleted = false;
				hasCloudLabelDeleted = false;
				if(mBatchDeleteCallback!=null){
					mBatchDeleteCallback.onSuccess();
				}
			}
		}
	}
	/**
	 * Set by successful deletes with a callback and reset once a batch finishes, so each batch
	 * reports its own lists.
	 */
	public static boolean hasLocalLabelDeleted = false;
	public static boolean hasOnlineLabelDeleted = false;
	public static boolean hasCloudLabelDeleted = false;
	public static interface BatchDeleteLabelsCallback{
		void onSuccess();
	}

	//上传标签
	public static void batchUploadLabels(Context context, List<String> userIDList, final LabelInfo lb, final BatchUploadLabelsCallback callback){
		// Wraps a single label in a one-item list so it goes through the same batch upload path.
		final List<LabelInfo> labelInfos = new ArrayList<>();
		labelInfos.add(lb);
		batchUploadLabels(context, userIDList, labelInfos, callback);
	}


	public static void batchUploadLabels(Context context, final List<String> userIDList, final List<LabelInfo> lbs, final BatchUploadLabelsCallback callback){
		// Shows an action sheet with one upload item and a cancel button; only choosing the item
		// starts the upload.
		new AlertView(null, null,ResourceUtils.getString(StringIds.DzCommon_cancel),null,
				new String[]{ResourceUtils.getString(StringIds.DzCommon_upload)},
				context, AlertView.Style.ActionSheet,new OnItemClickListener()
		{
			@Override
			public void onItemClick(Object o, int position)
			{
				// Position 0 is the single upload item.
				if (position == 0)
				{
					LabelsManager.batchUploadLabels(userIDList, lbs, callback);//批量上传
					// The start code is sent after the first upload request has been issued.
					sCloudLabels.piLabelChanged.sendCode(WhatStartUploadLabel);
				}
			}
		}).setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(Object data) {
			}
		}).show();
	}

	public static void batchUploadLabels(List<String> userIDList, List<LabelInfo> labelInfos, BatchUploadLabelsCallback callback){
		// Batch state is kept in static fields so the recursive call with no arguments can
		// continue the batch.
		mUserIDList = userIDList;
		mUploadLabelInfos = labelInfos;
		mBatchUploadCallback = callback;
		batchUploadLabels();
	}

	/**
	 * Uploads the head of the list and, once the server accepts it, removes it and calls itself
	 * for the next one.
	 */
	public static void batchUploadLabels(){
		if(mUploadLabelInfos!=null ){
			if(mUploadLabelInfos.size()>0){
				LabelInfo info = mUploadLabelInfos.get(0);
				// Without upload rights nothing is sent and the batch stays where it is.
				if(LoginManager.canUploadTemplate()){
					upLoadLabel(info, mUserIDList, new UploadLabelCallback() {
						@Override
						public void uploadLabel(Object data) {
							// Only an UploadTemplateInfo counts as success; null or an ApiResult
							// ends the batch with a failure toast and the end code, leaving the
							// remaining labels in the list.
							if(data instanceof Template.UploadTemplateInfo){
								if(mUploadLabelInfos.size()>0){
									mUploadLabelInfos.remove(0);
								}
								batchUploadLabels();
							} else {
								ToastUtils.show(DzConfig.getString(StringIds.msg_upload_failed_message));
								sCloudLabels.piLabelChanged.sendCode(WhatAllLabelsUploaded);
							}

						}
					});
				}
			}else{
				// An empty list completes the batch, and the end code is sent only when a callback
				// was given.
				if(mBatchUploadCallback!=null){
					mBatchUploadCallback.onSuccess();
					sCloudLabels.piLabelChanged.sendCode(WhatAllLabelsUploaded);
				}
			}
		}
	}
	public static interface BatchUploadLabelsCallback{
		void onSuccess();
	}


	public void requestTemplateVersion(final LabelsManager manager, final String loginID, final String loginUserID, final boolean isHint)
	{
		// The user current at send time is captured, so answers arriving after a user change are
		// ignored.
		final String sLoginUserID =  (manager == sCloudLabels ? LoginManager.getLoginUserID() : UserManager.getLastUserID());
		Map<String, Object> params = new HashMap<>();
		params.put("loginID", loginID);
		// The request is kept in one static field shared by the online and cloud lists, so a later
		// list refresh on either cancels this one.
		sCurrListRequest =  ApiResult.request(LoginManager.sCloudURL + "/api/version/template", params, RequestMethod.GET,Template.TemplateInfos.class,
				new ApiResult.Listener<Template.TemplateInfos>()
				{
					@Override
					public void onFailed(ApiResult result)
					{
						// Only the latest list request is handled; answers to cancelled or
						// replaced requests do nothing.
						if (sCurrListRequest == mRequest)
						{
							sCurrListRequest = null;
							// The user passed in must still equal the one captured at send time;
							// otherwise the answer is dropped without notification.
							if(!StringUtils.equalsLoose(loginUserID,sLoginUserID)){
								return;
							}
							piLabelChanged.sendCode(WhatLabelsFinished);
							super.onFailed(result);
						}
					}

					@Override
					public void onSucceed(Template.TemplateInfos data)
					{
						if (sCurrListRequest == mRequest)
						{
							sCurrListRequest = null;
							if(!StringUtils.equalsLoose(loginUserID,sLoginUserID)){
								return;
							}
							super.onSucceed(data);
							// The server list is merged into the manager passed in, and a zero
							// count with a hint shows that there is nothing to refresh.
							int count = onNewCloudList(manager,loginUserID,data);
							if (count == 0 && isHint)
								ToastUtils.show(StringIds.msg_label_refresh_none);
						}
					}
				});
		// A request that was created shows the refreshing toast when a hint is asked for.
		if(sCurrListRequest != null){
			if (isHint)
				ToastUtils.show(StringIds.msg_label_refresh_now);
		}
	}
	/**
	 * 刷新云端标签列表
	 * @param isHint 是否提示用户
	 */
	public  void refreshCloudLabelsList(final boolean isHint)
	{
		// The version the server gave at login is compared with the version saved in the list to
		// decide whether the list must be fetched again.
		String userID = LoginManager.getLoginUserID();
		String lastVersion = LoginManager.getLoginResult().templateVersion;
		String loginID = LoginManager.getLoginID();
		// The user check is computed before waiting, so a login change during loading still stops
		// the refresh.
		boolean sameUser = StringUtils.equalsLoose(sCloudUserID, userID);

		if (TextUtils.isEmpty(userID))
			return;

		waitReady();
		synchronized (DzApplication.lock)
		{
			if (!sameUser)
				return;

			// The list is fetched again when the server version changed, or when not all templates
			// are at that version yet; a complete list is fetched only on a user request with
			// hint.
			boolean changed = true;

			// A new server version is stored and saved before fetching, so later comparisons use
			// it.
			if (!StringUtils.equalsLoose(this.mLabelInfos.version, lastVersion))
			{
				this.mLabelInfos.version = lastVersion;
				saveLabelInfos();
			}
			else if (StringUtils.equalsLoose(this.mLabelInfos.version, this.mLabelInfos.versionL))
				changed = isHint;

			if (changed)
			{
				// Any list request still pending, for either list, is cancelled before a new one
				// is sent.
				if (sCurrListRequest != null)
				{
					sCurrListRequest.cancel();
					sCurrListRequest = null;
				}

				final LabelsManager manager = this;
				requestTemplateVersion(manager,loginID,userID,isHint);
			}
			else
				refreshCloudLabelsContent();
		}
	}

	public  void refreshOnlineLabelsList(final boolean isHint)
	{
		// The online base path and user are set straight from the last online user, before the
		// list has finished loading.
		String userID = UserManager.getLastUserID();
		mBasePath = FileUtils.appendSeparator(AppPaths.ONLINE_DIR + userID);
		sOnlineUserID = userID;
		waitReady();
		synchronized (DzApplication.lock){
			// A delayed save is scheduled before the new list request is sent.
			saveLabelInfos();
			if (sCurrListRequest != null)
			{
				sCurrListRequest.cancel();
				sCurrListRequest = null;
			}
			final LabelsManager manager = this;
			// The online user ID is passed both as the login ID parameter and as the user the
			// answer must match.
			requestTemplateVersion(manager,userID,userID,isHint);
		}
	}

	/**
	 * 删除本地存在、但服务器标签列表中已经没有的标签文件
	 * @param manager 标签管理器
	 * @param userID 用户编号
	 * @param infos 服务器返回的标签列表
	 */
	private void deleteRedundantLocalTemplates(LabelsManager manager, String userID, Template.TemplateInfos infos)
	{
		// Without a manager, either list, or any file in the base path, nothing is deleted.
		if (manager == null)
			return;
		LabelInfos labelInfos = manager.mLabelInfos;
		if (labelInfos == null || labelInfos.items == null || infos == null || infos.items == null)
			return;
		List<String> fileNames = FileUtils.listFileNames(mBasePath);
		if (fileNames == null || fileNames.size() <= 0)
			return;

		List<String> redundantIDs = new ArrayList<>();
		List<String> templateIDs = new ArrayList<>();
		// Server template IDs are collected so each local record can be checked against them.
		for (Template.TemplateInfo info : infos.items)
			templateIDs.add(info.templateID);
		for (LabelInfo info : manager.mLabelInfos.items)
		{
			// A local record whose template ID is not on the server marks its files for removal.
			if (!templateIDs.contains(info.template))
				redundantIDs.add(info.template);
		}
		for (String fileName : fileNames)
		{
			// Every file whose base name equals a removed template ID is deleted, whatever its
			// extension.
			if (redundantIDs.contains(FileUtils.getBaseName(fileName)))
				FileUtils.deleteFile(mBasePath + fileName);
		}
	}

	/**
	 * 处理服务器返回的新标签列表
	 * @param manager 标签管理器
	 * @param userID 请求对应的用户编号
	 * @param infos 服务器返回的标签列表
	 * @return 返回需要下载的标签数量，返回-1表示用户已变化或参数错误
	 */
	protected int onNewCloudList(LabelsManager manager, String userID, Template.TemplateInfos infos)
	{
		// -1 signals an unusable call; a list that does not belong to the current user yields the
		// download count from refreshCloudLabelsContent instead.
		if (manager == null)
			return -1;
		if (TextUtils.isEmpty(userID))
			return -1;

		String currUserID;
		String loginUserID;
		// For online lists the expected user is the one passed in, so that check always passes and
		// only the stored online user is compared.
		if (manager == sCloudLabels) {
			loginUserID = LoginManager.getLoginUserID();
			currUserID = sCloudUserID;
		} else {
			currUserID = sOnlineUserID;
			loginUserID = userID;
		}

		boolean changed;
		synchronized (DzApplication.lock)
		{
			if (!StringUtils.equalsLoose(userID, loginUserID))
				return -1;

			changed = false;
			// The list is merged only while it still belongs to the same user as the answer.
			if (StringUtils.equalsLoose(currUserID, userID))
			{
				if (!StringUtils.equalsLoose(infos.version, manager.mLabelInfos.version))
				{
					manager.mLabelInfos.version = infos.version;
					changed = true;
				}
				deleteRedundantLocalTemplates(manager, userID, infos);

				Map<String, LabelInfo> mapTemplates = new HashMap<>();
				if (infos.items != null)
				{
					List<LabelInfo> items = new ArrayList<>();
					for (Template.TemplateInfo ti : infos.items)
					{
						// Server entries are keyed by upper-cased template ID plus ".wdfx",
						// matching how loadLabelInfos keys file names.
						String key = StringUtils.upperKey(ti.templateID + ".wdfx");
						mapTemplates.put(key, null);
						LabelInfo li;
						if (manager.mMapLabels.containsKey(key))
						{
							li = manager.mMapLabels.get(key);
							// An existing record gets the server ID, flag, state, version and user
							// flag whenever any compared field differs.
							if (li.compareTo(ti) != Base.CResult.Equal)
							{
								li.template = ti.templateID;
								li.labelFlag = ti.templateFlag;
								li.labelState = ti.templateState;
								li.labelVersion = ti.templateVersion;
								li.userTemplateFlag = ti.userTemplateFlag;
								changed = true;
							}
						}
						else
						{
							// A template not yet known gets a record with no file (size 0), so
							// refreshCloudLabelsContent counts it as a new download.
							li = new LabelInfo(manager);
							li.template = ti.templateID;
							li.fileName = ti.templateID + ".wdfx";
							// The server's templateNameF is preferred as the label name, and
							// templateName is used when it is empty.
							li.labelName = StringUtils.isEmpty(ti.templateNameF) ? ti.templateName : ti.templateNameF;
							li.labelFlag = ti.templateFlag;
							li.labelState = ti.templateState;
							li.labelVersion = ti.templateVersion;
							li.userTemplateFlag = ti.userTemplateFlag;
							manager.mMapLabels.put(key, li);
							changed = true;
						}
						items.add(li);
					}
					// The list is rebuilt in server order; entries not sent by the server are
					// dropped from it here.
					manager.mLabelInfos.items = items;
				}

				// 服务器上已不存在的标签，从列表中移除并删除文件
				Map<String, LabelInfo> mapRemoved = new HashMap<>();
				// Records are gathered before removal because the key map cannot be changed while
				// it is being walked.
				for (LabelInfo li : manager.mMapLabels.values())
				{
					String key = StringUtils.upperKey(li.fileName);
					if (!mapTemplates.containsKey(key))
						mapRemoved.put(key, li);
				}
				for (LabelInfo li : mapRemoved.values())
				{
					manager.mLabelInfos.items.remove(li);
					manager.mMapLabels.remove(StringUtils.upperKey(li.fileName));
					// Removed templates also lose their files, matched by base name followed by
					// "*.*".
					FileUtils.deleteMatching(manager.mBasePath, FileUtils.getBaseName(li.fileName) + "*.*");
					changed = true;
				}

				if (changed)
				{
					// A changed list is sorted again by user flag and name.
					DzArrayList<LabelInfo> list = new DzArrayList<>();
					list.addAll(manager.mLabelInfos.items);
					list.sort(LabelInfoComparator);
					manager.mLabelInfos.items = list;
				}
			}
		}

		if (changed)
		{
			// The change notice and the delayed save happen outside the lock.
			manager.piLabelChanged.sendCode(WhatLabelList);
			saveLabelInfos();
		}
		// Every valid call ends by queuing downloads for new or outdated templates.
		return refreshCloudLabelsContent();
	}

	/**
	 * 保存下载到的云端标签内容
	 * @param manager 标签管理器
	 * @param request 下载请求
	 * @param result 下载结果
	 * @return 保存成功并已更新标签列表返回true，否则返回false
	 */
	protected boolean onNewCloudLabel(LabelsManager manager, Request<String> request, Template.TemplateResult result)
	{
		String labelFile;
		String basePath;
		synchronized (DzApplication.lock)
		{
			// The request is checked under the lock before any file is written, so stale answers
			// never reach the disk.
			if (this.sTemplateRequests == null)
				return false;
			if (!this.sTemplateRequests.isValid(result.templateID, request))
				return false;
			basePath = manager.mBasePath;
			labelFile = basePath + result.templateID + ".wdfx";
		}
		// The target path is made canonical and must stay inside the list's directory; an ID such
		// as "../x" resolves outside and is rejected.
		if (!isInsideDir(basePath, labelFile))
			return false;

		FileUtils.saveFileText(labelFile, result.templateContent);
		LabelControl label = LabelControl.loadLabel(labelFile, new LabelViewSettings(false));
		// Fonts used by the downloaded label are requested before it is saved.
		checkFontsFromLabelControl(label);
		// The label is saved again after loading; if it fails to load or save, the downloaded file
		// is deleted.
		if (label != null && label.save())
		{
			synchronized (DzApplication.lock)
			{
				if (this.sTemplateRequests == null)
					return false;
				// The request is checked again, since the batch or user may have changed while the
				// file was handled outside the lock.
				if (!this.sTemplateRequests.isValid(result.templateID, request))
					return false;

				String key = StringUtils.upperKey(FileUtils.getFileName(labelFile));
				if (manager.mMapLabels.containsKey(key))
				{
					LabelInfo li = manager.mMapLabels.get(key);
					// The downloaded version becomes both server and local version, so this
					// template is up to date.
					li.labelVersionL = li.labelVersion = result.templateVersion;
					// The counter is chosen before onLabelChanged reloads the file size, so a
					// record with no earlier file still counts as new.
					if (li.fileSize <= 0)
						++ this.sTemplateRequests.newRefreshedCount;
					else
						++ this.sTemplateRequests.updateRefreshedCount;
					manager.onLabelChanged(label);

					// 所有标签都已下载到最新版本时，记录本地列表版本
					if (this.sTemplateRequests.getRefreshedCount() >= this.sTemplateRequests.getTemplateCount())
					{
						for (LabelInfo info : manager.mLabelInfos.items)
						{
							if (info.fileSize > 0 && TextUtils.equals(info.labelVersion, info.labelVersionL))
								continue;
							saveLabelInfos();
							return true;
						}
						// Setting versionL to version records that the whole list is at the server
						// version, which lets refreshCloudLabelsList skip the next fetch.
						manager.mLabelInfos.versionL = manager.mLabelInfos.version;
					}
					saveLabelInfos();
					return true;
				}
			}
		}
		else
		{
			FileUtils.deleteFile(labelFile);
		}
		// A template missing from the key map leaves its saved file on disk but still returns
		// false.
		return false;
	}

	/**
	 * Compares canonical paths, so "." and ".." parts and symbolic links are resolved before the
	 * prefix check.
	 */
	private static boolean isInsideDir(String dir, String file)
	{
		try
		{
			String base = new File(StringUtils.isEmpty(dir) ? "." : dir).getCanonicalPath();
			String path = new File(file).getCanonicalPath();
			// The separator added to the base keeps a sibling folder such as "Remote/u1x" from
			// passing as inside "Remote/u1".
			return path.startsWith(FileUtils.appendSeparator(base));
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	/**
	 * 刷新云端标签内容
	 * @return 返回需要下载的标签数量，返回-1表示用户无效
	 */
	public int refreshCloudLabelsContent()
	{
		// Waits for the list, then resets the static font download list.
		waitReady();
		mWaitDownloadFontList = new ArrayList<>();

		String loginUserID;
		String currUserID;
		if (this == sCloudLabels) {
			loginUserID = LoginManager.getLoginUserID();
			currUserID = sCloudUserID;
		} else {
			loginUserID = UserManager.getLastUserID();
			currUserID = sOnlineUserID;
		}

		// Without a current user nothing is queued, and -1 is returned.
		if (TextUtils.isEmpty(loginUserID))
			return -1;

		synchronized (DzApplication.lock)
		{
			// 如果用户已经发生变化，则返回-1
			if (!StringUtils.equalsLoose(currUserID, loginUserID))
				return -1;

			// A batch started for another user is cancelled completely before a new one is built.
			if (this.sTemplateRequests != null)
			{
				if (!StringUtils.equalsLoose(currUserID, this.sTemplateRequests.loginUserID))
				{
					for (Request<String> r : this.sTemplateRequests.mapRequests.values())
						r.cancel();
					sTemplateRequests = null;
				}
			}

			if (this.sTemplateRequests == null)
			{
				this.sTemplateRequests = new CloudTemplateRequests(this, currUserID);
			}

			// Records with no file count as new, those whose server and local versions differ
			// count as updates, and the rest are skipped.
			for (LabelInfo info : this.mLabelInfos.items)
			{
				String templateID = FileUtils.getBaseName(info.fileName);
				// 尚未加入请求的标签
				if (!this.sTemplateRequests.contains(templateID))
				{
					// 本地没有文件的为新标签，版本不一致的为需更新标签
					if (info.fileSize <= 0)
					{
						++ this.sTemplateRequests.newTemplateCount;
					}
					else if (TextUtils.equals(info.labelVersion, info.labelVersionL))
					{
						continue;
					}
					else
					{
						++ this.sTemplateRequests.updateTemplateCount;
					}
					// Keys are upper-cased while the stored value keeps the original ID.
					this.sTemplateRequests.waitingTemplates.put(StringUtils.upperKey(templateID), templateID);
				}
			}

			// With nothing new to queue, the in-flight count is returned if requests are still
			// running; otherwise the batch ends at once with WhatLabelsFinished.
			if (this.sTemplateRequests.waitingTemplates.isEmpty())
			{
				if (!this.sTemplateRequests.mapRequests.isEmpty())
					return this.sTemplateRequests.mapRequests.size();
				this.sTemplateRequests = null;
				piLabelChanged.sendCode(WhatLabelsFinished);
				return 0;
			}

			ToastUtils.show(ResourceUtils.getFormattedString(StringIds.msg_label_sync_begin, this.sTemplateRequests.waitingTemplates.size()));
			// A list marked complete is unmarked while downloads run, so an interrupted sync is
			// not saved as finished.
			if (StringUtils.equalsLoose(this.mLabelInfos.version, this.mLabelInfos.versionL))
			{
				this.mLabelInfos.versionL = "";
				saveLabelInfos();
			}

			this.sTemplateRequests.triggerRequests();
			// With 2 new and 3 outdated templates, 3 requests start and 2 wait, so 5 is returned.
			return this.sTemplateRequests.mapRequests.size() + this.sTemplateRequests.waitingTemplates.size();
		}
	}

	/**
	 * Returns the shared map itself, which updateAllOnlineTemplates clears and refills.
	 */
	public static Map<User.UserInfo, List<LabelInfo>> getAllOnlineLabels(){
		return mMapOnlineAllLabels;
	}

	/***
	 * 按在线用户读取各自的在线标签列表
	 */
	public void updateAllOnlineTemplates(){
		// Rebuilt from the saved Labels.bin of each shown online user. A missing directory, file
		// or unparsable list for one user skips that user, and the scan goes on.
		mMapOnlineAllLabels.clear();
		// Rebuilt from the saved lists of the shown online users.
		List<User.UserInfo> userList = UserManager.getShownOnlineUsers();
		if(userList!=null){
			for(User.UserInfo info : userList){
				String basePath = FileUtils.appendSeparator(AppPaths.ONLINE_DIR + info.userID);
				if(!PathUtils.exists(basePath)){
					continue;
				}
				String fileName = basePath + fnLabels;
				if(!FileUtils.isExistingFile(fileName)){
					continue;
				}

				LabelInfos infos = Base.parse(FileUtils.readFileText(fileName),LabelInfos.class);

				if(infos == null){
					continue;
				}
				for(LabelInfo labelInfo : infos.items){
					// Records from these saved lists are tied to the online list so isOnline and
					// getFileName work for them.
					labelInfo.manager = sOnlineLabels;
				}
				mMapOnlineAllLabels.put(info,infos.items);
			}
		}
	}

	public static void updateOnlineTemplateList(){
		String onlineLastUserID = UserManager.getLastUserID();
		// A non-empty user ID stored in the app resources overrides the last online user.
		String cachedUserID = ResourceUtils.getString(StringIds.app_online_userid);

		if (!StringUtils.isEmpty(cachedUserID) && !StringUtils.equalsNullable(onlineLastUserID,cachedUserID))
			onlineLastUserID = cachedUserID;

		LabelsManager.loadOnlineLabelInfos(onlineLastUserID);
	}

	/**
	 * Schedules one write 100 ms later on the main handler; calls made while a write is pending
	 * add nothing, since the write reads the list when it runs.
	 */
	protected void saveLabelInfos()
	{
		synchronized (DzApplication.lock)
		{
			if (mAutoSaveRunnable == null)
			{
				mAutoSaveRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						// Inside the runnable, the write waits for loading to finish, then takes
						// the path and the text under the lock so they match each other.
						waitReady();
						String basePath;
						String content;

						synchronized (DzApplication.lock)
						{
							// Clearing the field first lets changes made during the write schedule
							// a new save.
							mAutoSaveRunnable = null;
							basePath = mBasePath;
							content = mLabelInfos.toString();
						}

						// No file is written when the list is closed (empty path) or when the
						// parent of the base folder has gone.
						if(!TextUtils.isEmpty(basePath)&& PathUtils.exists(FileUtils.getParentPath(basePath))){
							FileUtils.saveFileText(basePath + fnLabels, content);
						}
					}
				};
				ViewHandlers.getMainHandler().postDelayed(mAutoSaveRunnable, 100L);
			}
		}
	}

	/**
	 * 获取云端标签的用户编号
	 * @return 返回云端标签的用户编号
	 */
	public static String getCloudUserID()
	{
		// The lock makes the read consistent with the writers in loadCloudLabelInfos and fini.
		synchronized (DzApplication.lock)
		{
			return sCloudUserID;
		}
	}

	/**
	 * 获取在线标签的用户编号
	 * @return 返回在线标签的用户编号
	 */
	public static String getOnlineUserID()
	{
		synchronized (DzApplication.lock)
		{
			return sOnlineUserID;
		}
	}

	/**
	 * 列出云端标签的所有用户
	 * @return 返回云端标签的所有用户标识
	 */
	public static List<String> listCloudUserIDs()
	{
		// Each sub-folder of the remote folder is one cloud user; plain files are skipped.
		List<String> result = new ArrayList<>();

		File dir = new File(AppPaths.REMOTE_DIR);
		File[] subDirs = dir.listFiles();
		if (subDirs != null && subDirs.length > 0)
		{
			for (File sub : subDirs)
			{
				if (sub.isDirectory())
				{
					result.add(sub.getName());
				}
			}
		}
		return result;
	}

	/**
	 * 获取云端标签对应的厂商和用户信息
	 * @param templateID 标签编码
	 * @param info 用来返回信息的打印模板信息
	 * @return 找到时返回true，否则返回false
	 */
	public static boolean getCloudTemplateInfo(String templateID, Print.TemplateInfo info)
	{
		// Empty template IDs and a null target give false without searching.
		if (TextUtils.isEmpty(templateID) || info == null)
			return false;

		LabelsManager manager = sCloudLabels;
		manager.waitReady();
		synchronized (DzApplication.lock)
		{
			String key = StringUtils.upperKey(templateID + ".wdfx");
			// A template in the current cloud list takes the factory and user of the current
			// login.
			if (manager.mMapLabels.containsKey(key))
			{
				Login.LoginStatus loginStatus = LoginManager.getLoginStatus();
				if (loginStatus != null)
				{
					Login.LoginResult loginResult = loginStatus.loginResult;
					if (loginResult != null)
					{
						info.factoryID = loginResult.factoryID;
						info.userID = loginResult.userID;
						return true;
					}
				}
			}
		}

		// 在其它云端用户的目录中查找
		try
		{
			// Otherwise each cloud user folder holding the file is asked in turn, and the first
			// user LoginManager knows wins.
			for (String userID : listCloudUserIDs())
			{
				if (FileUtils.isExistingFile(FileUtils.appendSeparator(AppPaths.REMOTE_DIR + userID) + templateID + ".wdfx")
						&& LoginManager.getCloudTemplateInfo(userID, info))
					return true;
			}
		}
		catch (Exception e)
		{
			// Any failure in the search is printed and the search gives false.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 按登录用户加载云端标签列表
	 * @param userID 登录用户编号
	 * @return 返回loadLabelInfos的结果
	 */
	public static boolean loadCloudLabelInfos(String userID)
	{
		synchronized (DzApplication.lock)
		{
			// The user ID is set before loading so refresh checks that run after the load compare
			// against the new user.
			sCloudUserID = userID;
		}
		
		// An empty user closes the cloud list.
		if (TextUtils.isEmpty(userID))
			return sCloudLabels.loadLabelInfos(null);

		return sCloudLabels.loadLabelInfos(AppPaths.REMOTE_DIR + userID);
	}

	/**
	 * 按用户加载在线标签列表
	 * @param userID 用户编号
	 * @return 返回loadLabelInfos的结果
	 */
	public static boolean loadOnlineLabelInfos(String userID)
	{
		synchronized (DzApplication.lock)
		{
			// The online user ID is set first, as with cloud lists.
			sOnlineUserID = userID;
		}

		if (TextUtils.isEmpty(userID))
			return sOnlineLabels.loadLabelInfos(null);
		// A non-empty online user is saved through UserManager before the list is loaded.
		UserManager.saveUserID(userID);
		return sOnlineLabels.loadLabelInfos(AppPaths.ONLINE_DIR + userID);
	}

	/**
	 * 根据标签记录，获取标签保存的绝对文件名称
	 * @param info 标签记录
	 * @return 返回标签保存的绝对文件名称，如果配置文件名为NULL，则返回NULL
	 */
	public String getFileName(LabelInfo info)
	{
		// A record without a file name gives null without waiting for the list.
		if (info == null || info.fileName == null)
			return null;
		waitReady();
		synchronized (DzApplication.lock)
		{
			// The base path ends with a separator, so plain joining gives the full path.
			return this.mBasePath + info.fileName;
		}
	}

	/**
	 * 获取第一个未被使用的新标签名字（例如：新建标签）
	 * @return 返回第一个未被使用的新标签名字
	 */
	public String getFirstUnusedName()
	{
		// Waits first so the names of the loaded list are known.
		waitReady();
		// 获取默认的标签名
		String labelName = ResourceUtils.getString(StringIds.DzLabelEditor_default_label_prefix);
		return getNextUnusedName(labelName, 1);
	}

	/**
	 * 获取给定的标签对应下一个可用的标签名
	 * @param labelName 给定的标签名
	 * @param startIndex 指定标签名索引开始的自增值
	 * @return 返回给定的标签对应下一个可用的标签名字符串
	 */
	protected String getNextUnusedName(String labelName, int startIndex)
	{
		// Tries increasing numbers from the start index; with "Label1" and "Label2" used and start
		// 1, it returns "Label3".
		while (true)
		{
			String name = labelName + startIndex;
			if (!isLabelNameUsed(name))
				return name;
			
			++ startIndex;
		}
	}

	/**
	 * 获取给定的标签名字对应下一个可用的标签名字
	 * @param labelName 给定的标签名字
	 * @return 返回给定的标签名字对应下一个可用的标签名字字符串
	 */
	public String getNextUnusedName(String labelName)
	{
		// 如果为NULL或空字符串，获取第一个标签名
		if (TextUtils.isEmpty(labelName))
			return getFirstUnusedName();

		waitReady();
		// 按labelName_index的格式，查找最后一个_位置
		int pos = labelName.lastIndexOf('_');
		// Only a trailing "_number" is read as an index; other names get "_1" appended and are
		// checked from there.
		if (pos >= 0)
		{
			// A name ending in '_' starts counting at 1 right after it.
			++ pos;
			// _已处于最后一个位置
			if (pos >= labelName.length())
				return getNextUnusedName(labelName, 1);
			
			// 取_后面的索引字符串
			String index = labelName.substring(pos);
			// 如果索引只由数字组成，并长度不超过9，则取后面的索引序号，进行自增运算
			if (index.length() <= 9 && TextUtils.isDigitsOnly(index))
			{
				// At most nine digits keeps the number within int range; "Box_7" becomes "Box_8"
				// if that name is free.
				try
				{
					int start = IntValue.parseValue(index).value;
					return getNextUnusedName(labelName.substring(0, pos), start + 1);
				}
				catch (Exception e)
				{
				}
			}
		}

		// Names without a usable index keep their text, so "Box" gives "Box_1" and "Box_a" gives
		// "Box_a_1".
		return getNextUnusedName(labelName + "_", 1);
	}

	/**
	 * 判断标签名是否已经被使用
	 * @param labelName 需要判断的标签名
	 * @return 如果已被使用，返回true，否则返回false
	 */
	public boolean isLabelNameUsed(String labelName)
	{
		// An empty name counts as used, so it is never handed out.
		if (TextUtils.isEmpty(labelName))
			return true;

		synchronized (DzApplication.lock)
		{
			// getLabelInfos is called with the lock held, so its wait returns at once and the list
			// read is whatever is published now.
			for (LabelInfo info : getLabelInfos().items)
			{
				// Names are compared loosely, as StringUtils.equalsLoose defines.
				if (StringUtils.equalsLoose(labelName, info.labelName))
					return true;
			}
		}
		return false;
	}

	/**
	 * 判断数据文件是否已经被使用
	 * @param dataFile 需要判断的文件名
	 * @return 如果已被使用，返回true，否则返回false
	 */
	public boolean isDataFileUsed(String dataFile)
	{
		// An empty data file name is never counted as used.
		if (TextUtils.isEmpty(dataFile))
			return false;

		synchronized (DzApplication.lock)
		{
			for (LabelInfo info : getLabelInfos().items)
			{
				if (StringUtils.equalsLoose(dataFile, info.dataFile))
					return true;
			}
		}
		return false;
	}

	/**
	 * 获得标签列表配置信息
	 * @return 返回标签列表配置信息
	 */
	public LabelInfos getLabelInfos()
	{
		// Returns the live list object rather than a copy.
		waitReady();
		synchronized (DzApplication.lock)
		{
			return this.mLabelInfos;
		}
	}

	/**
	 * 获取标签列表集合
	 * @return 返回标签列表集合，如果为null，则表示没有标签列表
	 */
	public List<LabelInfo> getLabels()
	{
		waitReady();
		synchronized (DzApplication.lock)
		{
			// The list reference could be null here, though closing replaces it with an empty
			// list.
			if (this.mLabelInfos == null)
				return null;

			return this.mLabelInfos.items;
		}
	}

	/**
	 * 获取带有排序的标签列表集合
	 * @param sort 排序方式
	 * @return 返回排序后的标签列表集合
	 */
	public List<LabelInfo> getLabels(int sort)
	{
		// The comparator is built before waiting, since it does not depend on the list.
		Comparator<LabelInfo> comparator = getLabelInfoComparator(sort);
		waitReady();
		List<LabelInfo> items = new ArrayList<>();
		synchronized (DzApplication.lock)
		{
			if (this.mLabelInfos != null)
			{
				items = this.mLabelInfos.items;
				// Sorts the shared list in place, so the stored order and the order seen by other
				// callers change too.
				Collections.sort(items, comparator); // 设置排序方式
			}
		}
		return items;
	}

	/**
	 * 获取带有排序的标签列表文件路径名称
	 * @param sort 排序方式
	 * @return 返回标签文件路径列表
	 */
	public List<String> getLabelPaths(int sort)
	{
		// The sorted list is copied before walking it, so later changes to the shared list do not
		// disturb the loop.
		List<LabelInfo> labels = getLabels(sort);
		List<String> fileNames = new ArrayList<>();
		if(labels != null)
		{
			String userPath = AppPaths.LOCAL_DIR;
			// Paths are built from the current user's folder for the online and cloud lists and
			// from the local folder otherwise.
			if (this == sOnlineLabels)
				userPath = FileUtils.appendSeparator(AppPaths.ONLINE_DIR + getOnlineUserID());
			else if (this == sCloudLabels)
				userPath = FileUtils.appendSeparator(AppPaths.REMOTE_DIR + getCloudUserID());

			List<LabelInfo> labelsCopy = new ArrayList<>(labels);
			for (LabelInfo li : labelsCopy)
			{
				if (li != null)
					fileNames.add(userPath + li.fileName);
			}
		}
		return fileNames;
	}

	/**
	 * 标签文件有变化
	 * @param fileName 标签文件名
	 */
	public LabelInfo onLabelChanged(String fileName)
	{
		// Only the file name part is used as the key, so any path to the same file name maps to
		// the same record.
		String key = StringUtils.upperKey(FileUtils.getFileName(fileName));
		if (TextUtils.isEmpty(key))
			return null;

		waitReady();
		synchronized (DzApplication.lock)
		{
			LabelInfo li;
			// A known file reloads its record and notifies an update, while an unknown one is
			// added as new; a file that cannot be parsed leaves the list unchanged and returns
			// null.
			if (mMapLabels.containsKey(key))
			{
				li = this.mMapLabels.get(key);
				// The old name is kept so onLabelChanged can tell whether the sort order must
				// change.
				String labelName = li.labelName;
				if (!loadLabelInfo(li, fileName))
					return null;

				onLabelChanged(labelName, li, null);
			}
			else
			{
				li = new LabelInfo(this);
				if (!loadLabelInfo(li, fileName))
					return null;

				onLabelAdded(li);
			}
			return li;
		}
	}

	/**
	 * 标签有变化
	 * @param label 打印标签
	 */
	public LabelInfo onLabelChanged(LabelControl label)
	{
		// Same as the path form, but the record is filled from the in-memory label, which is also
		// sent with the update notice.
		String key = StringUtils.upperKey(FileUtils.getFileName(label.getFileName()));
		if (TextUtils.isEmpty(key))
			return null;

		waitReady();
		synchronized (DzApplication.lock)
		{
			LabelInfo li;
			if (mMapLabels.containsKey(key))
			{
				li = this.mMapLabels.get(key);
				String labelName = li.labelName;
				if (!loadLabelInfo(li, label))
					return null;

				onLabelChanged(labelName, li, label);
			}
			else
			{
				li = new LabelInfo(this);
				if (!loadLabelInfo(li, label))
					return null;

				onLabelAdded(li);
			}
			return li;
		}
	}

	/**
	 * 标签增加
	 * @param fileName 标签文件名
	 */
	protected void onLabelAdded(String fileName)
	{
		// A missing file adds nothing.
		if (FileUtils.isExistingFile(fileName))
		{
			waitReady();
			LabelInfo li = new LabelInfo(this);
			if (loadLabelInfo(li, fileName))
				onLabelAdded(li);
		}
	}

	/**
	 * 标签增加
	 * @param label 打印标签
	 */
	protected void onLabelAdded(LabelControl label)
	{
		waitReady();
		LabelInfo li = new LabelInfo(this);
		if (loadLabelInfo(li, label))
			onLabelAdded(li);
	}

	/**
	 * 标签增加
	 * @param li 标签列表信息
	 */
	protected void onLabelAdded(LabelInfo li)
	{
		// Adds to the list, re-sorts it, adds the key, then notifies and schedules a save, all
		// under one lock.
		synchronized (DzApplication.lock)
		{
			String key = StringUtils.upperKey(li.fileName);
			mLabelInfos.items.add(li);
			Collections.sort(mLabelInfos.items,LabelInfoComparator);
			mMapLabels.put(key, li);
			piLabelChanged.sendCodeWithObject(WhatLabelAdded, li);
			saveLabelInfos();
		}
	}

	/**
	 * 标签有变化
	 * @param lastName 变化前的标签名
	 * @param li 标签列表信息
	 * @param label 打印标签
	 */
	protected void onLabelChanged(String lastName, LabelInfo li, LabelControl label)
	{
		// Only a name change moves the record, since names are a sort key; the sorted copy then
		// replaces the list.
		if (!StringUtils.equalsLoose(lastName, li.labelName))
		{
			List<LabelInfo> infos = new ArrayList<>(mLabelInfos.items);
			infos.remove(li);
			infos.add(li);
			Collections.sort(infos,LabelInfoComparator);
			mLabelInfos.items = infos;
		}

		piLabelChanged.sendCodeWithObject(WhatLabelUpdated, li);
		// The label is sent again as opened when it is the most recently opened one; the path form
		// of onLabelChanged sends null as the label.
		saveLabelInfos();
		// 如果为最近打开的标签，则重新显示
		if (StringUtils.equalsLoose(sLastRecentOpened, li.getFileName()))
			sLocalLabels.piLabelChanged.sendCodeWithObject(WhatLabelOpened, label);
	}

	/**
	 * 标签删除
	 * @param fileName 标签文件名
	 */
	public LabelInfo onLabelDeleted(String fileName)
	{
		// Unknown files give null without any notice.
		String key = StringUtils.upperKey(FileUtils.getFileName(fileName));
		if (TextUtils.isEmpty(key))
			return null;

		waitReady();
		synchronized (DzApplication.lock)
		{
			if (!mMapLabels.containsKey(key))
				return null;

			LabelInfo li = this.mMapLabels.get(key);
			mLabelInfos.items.remove(li);
			mMapLabels.remove(key);
			// The label is also removed from the opened labels before the notices go out.
			OpenedLabels.delete(fileName);

			piLabelChanged.sendCodeWithObject(WhatLabelDeleted, li);
			saveLabelInfos();

			// The stored recent label is compared with the current one; when they differ, the new
			// recent label is sent as opened.
			String lastRecentOpened = OpenedLabels.sLastRecentOpened;
			String recentOpened = OpenedLabels.getRecentOpened();
			if (!StringUtils.equalsLoose(lastRecentOpened, recentOpened))
				sLocalLabels.piLabelChanged.sendCodeWithObject(WhatLabelOpened, recentOpened);

			return li;
		}
	}

	/**
	 * 登录状态更新
	 * @param loginResult 登录信息
	 */
	public boolean onLoginChanged(Login.LoginResult loginResult)
	{
		// Logins without a type or factory leave the cloud list as it is.
		if (loginResult == null || loginResult.loginType == Login.LoginResult.LoginType_LoginNone)
			return false; // Ignore

		if (TextUtils.isEmpty(loginResult.factoryID))
			return false;

		waitReady();
		String userID = LoginManager.getLoginUserID();
		synchronized (DzApplication.lock)
		{
			// A different user reloads the cloud list from that user's folder; the same user only
			// refreshes from the server.
			if (!StringUtils.equalsLoose(sCloudUserID, userID))
				loadCloudLabelInfos(userID);
			else
				refreshCloudLabelsList(false);
			// Always returns false, whichever branch ran.
			return false;
		}
	}

	/**
	 * 根据标签的配置文件名，获取标签列表配置信息
	 * @param fileName 标签的配置文件名
	 * @return 返回true表示加载成功，返回false表示加载失败
	 */
	protected static boolean loadLabelInfo(LabelInfo li, String fileName)
	{
		// A missing file fails before any parsing.
		File lf = new File(fileName);
		if (!lf.exists())
			return false;

		return loadLabelInfo(li, lf);
	}

	/**
	 * Builds a record for the file shown in a view, tied to the given manager; null when the view
	 * is null or the file cannot be read.
	 */
	public static LabelInfo loadLabelInfo(LabelView lv, LabelsManager manager)
	{
		if (lv == null)
			return null;
		String fileName = lv.getFileName();
		LabelInfo li = new LabelInfo(manager);
		if (loadLabelInfo(li, fileName))
			return li;
		else
			return null;
	}
	/**
	 * The list is inferred from the path, so a path matching no list gives a record with no
	 * manager.
	 */
	public static LabelInfo loadLabelInfo(String labelFile){
		if(StringUtils.isEmpty(labelFile)){
			return  null;
		}
		LabelsManager manager =  getLabelsManagerFromLabelPath(labelFile);
		LabelInfo li = new LabelInfo(manager);
		File file = new File(labelFile);
		if (loadLabelInfo(li, file))
			return li;
		else
			return null;
	}
	/**
	 * The markers are tested in order Local, Online, Remote, so a path containing more than one
	 * marker takes the first found.
	 */
	public static LabelsManager getLabelsManagerFromLabelPath(String labelPath){
		if(StringUtils.isEmpty(labelPath)){
			return  null;
		}
		LabelsManager retManager = null;
		if (StringUtils.contains(labelPath, "Local"))
		{ // 本地标签
			retManager = sLocalLabels;
		}else if (StringUtils.contains(labelPath, "Online"))
		{ // 在线标签
			retManager = sOnlineLabels;
		}else if (StringUtils.contains(labelPath, "Remote"))
		{ // 云端标签
			retManager = sCloudLabels;
		}
		return retManager;
	}
	/**
	 * 根据标签文件，获取标签列表配置信息
	 * @param lf 标签文件
	 * @return 返回true表示加载成功，返回false表示加载失败
	 */
	public static boolean loadLabelInfo(LabelInfo li, File lf)
	{
		// The file is parsed only for its page settings; a file that does not parse leaves the
		// record unchanged.
		if (li == null)
			return false;

		LabelControl.PageInfo page = LabelControl.parsePageInfo(lf.getPath());
		if (page == null)
			return false;

		li.template = page.templateID;
		// Only the file name part is stored, since records hold paths relative to the list's base
		// folder.
		li.fileName = FileUtils.getFileName(page.fileName);
		li.labelName = page.labelName;
		li.internationalName = page.internationalName;
		li.labelWidth = page.width;
		li.labelHeight = page.height;
		li.orientation = page.orientation;
		li.gapType = page.gapType;
		li.printDarkness = page.printDarkness;
		li.dataFile = page.dataFile;
		li.labelType = page.labelType;
		li.biaoQianCaiZhi = page.materialName;
		// Time and size are stored so loadLabelInfos can detect later edits to the file.
		li.lastModified = lf.lastModified();
		li.fileSize = lf.length();
		return true;
	}

	/**
	 * A missing file fails without touching the record.
	 */
	protected static boolean loadLabelTemplateId(LabelInfo li, String fileName){
		File file = new File(fileName);
		if (file.exists()) {
			return loadLabelTemplateId(li,file);
		}
		return  false;
	}
	protected static List<String> mWaitDownloadFontList;
	/**
	 * Reads only the template ID from the file, leaving the other fields as they are.
	 */
	public static boolean loadLabelTemplateId(LabelInfo li, File lf){
		if (li != null) {
			String templId = LabelControl.extractTemplateId(lf.getPath());
			if(templId == null){
				return  false;
			}
			li.template = templId;
			return true;
		}
		return false;
	}

	/**
	 * 根据打印标签，获取标签列表配置信息
	 * @param li 标签列表信息
	 * @param label 打印标签
	 * @return 返回true表示加载成功
	 */
	protected static boolean loadLabelInfo(LabelInfo li, LabelControl label)
	{
		// The record is filled from the label in memory, but time and size still come from its
		// file on disk.
		LabelControl.PageInfo page = new LabelControl.PageInfo(label);
		li.template = page.templateID;
		li.fileName = FileUtils.getFileName(page.fileName);
		li.labelName = page.labelName;
		li.internationalName = page.internationalName;
		li.labelWidth = page.width;
		li.labelHeight = page.height;
		li.orientation = page.orientation;
		li.gapType = page.gapType;
		li.printDarkness = page.printDarkness;
		li.dataFile = page.dataFile;
		li.labelType = page.labelType;
		li.biaoQianCaiZhi = page.materialName;

		// A label that was never saved has a non-existing file, giving time 0 and size 0, which
		// loadLabelInfos later treats as changed.
		File lf = new File(label.getFileName());
		li.lastModified = lf.lastModified();
		li.fileSize = lf.length();
		return true;
	}

	public static void upLoadLabel(final LabelInfo info, List<String> userIDList, final UploadLabelCallback callback){
		if(!(userIDList == null)){
			// User IDs are joined with commas; a null list sends nothing and does not call the
			// callback.
			String userIDs = StringUtils.joinObjects(",", userIDList);
			upLoadLabel(info,userIDs,callback);
		}
	}
	public static interface UploadLabelCallback{
		void uploadLabel(Object data);
	}

	public static void upLoadLabel(final LabelInfo info, String userIDs, final UploadLabelCallback callback){
		// A null record returns without calling the callback.
		if(info == null) return;
		String labelFile= info.getFileName();
		LabelControl label = LabelControl.loadLabel(labelFile, new LabelViewSettings(false));
		// The package text is built before the template ID check, so the temp folder is used even
		// for labels that are rejected.
		String context  = uploadTemContent(labelFile,label);
		String templateID = "";
		if(label != null){
			templateID = label.getTemplateID();
		}
		// 只有标签编码为GUID格式的标签才能上传
		if(StringUtils.matchesRegex(templateID, "[A-F0-9]{8}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{12}")){
			String templateName = info.labelName;
			Template.UploadTemplateInfo uploadTI = new Template.UploadTemplateInfo();
			uploadTI.templateID = templateID;
			uploadTI.templateName = templateName;
			uploadTI.templateContent = context;
			uploadTI.userIDs = userIDs;
			uploadTemplateRequest(uploadTI, new OnCompleteCallback() {
				@Override
				public void onComplete(Object data) {
					if(callback!=null){
						callback.uploadLabel(data);
					}
				}
			});
		}else {
			// A rejected label shows a toast and calls the callback with null, which
			// batchUploadLabels treats as a failure.
			ToastUtils.show(DzConfig.getString(StringIds.DzCommon_parsed_nothing));
			if(callback!=null){
				callback.uploadLabel(null);
			}
		}
	}
}
