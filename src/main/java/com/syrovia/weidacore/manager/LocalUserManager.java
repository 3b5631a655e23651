/*
 * Keeps the local label groups ("users") as an in-memory list of text records, saved to Users.bin
 * under the local path and joined by ';'. Each record holds per-language entries separated by
 * '|=|', and the fourth '/'-separated part of each entry is the group name in that language.
 * getShwonUserList returns the names for the current language, while getUserLabelFilePath maps a
 * shown name to its 'zh=' entry to locate that group's <name>_Labels.bin JSON file of LabelInfos.
 * init must run first to set the base path. Adding, deleting and renaming a group, and removing a
 * label from one, each send one of the What codes through
 * LabelsManager.sLocalLabels.piLabelChanged.
 */
package com.syrovia.weidacore.manager;

import android.text.TextUtils;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.LabelsManager.LabelInfo;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.R;

import java.util.ArrayList;
import java.util.List;

public class LocalUserManager {
	
	/** 设置版本变化为：增加用户 */
	public static final int WhatLocalUserAdded = 0x0003E9;
	
	/** 设置版本变化为：修改用户名 */
	public static final int WhatLocalUserChanged = 0x0003EA;
	
	/** 设置版本变化为：删除用户 */
	public static final int WhatLocalUserDeleted = 0x0003EB;
	
	/**
	 * 用户操作结果回调监听
	 * 
	 */
	public interface OnOptionResultListener {
		public void onResult();
	}
	
	private static final String USERS="Users.bin";
	private static final String USER_LABEL_FILE="_Labels.bin";
	/**
	 * Set only by init, and used as the directory prefix for Users.bin and for the group label
	 * files built here.
	 */
	private static String mBasePath;
	/**
	 * Separator between records in Users.bin, so a record must not itself contain ';' or it would
	 * come back as two records on reload.
	 */
	private static String GAP=";";
	/**
	 * Raw multi-language records shared by every method here; initUserList creates the list
	 * lazily, and reloads only add to it.
	 */
	private static List<String> userList;
	
	public static void init(){
		mBasePath = FilePathManager.sLocalPath;
		initUserList();
	}
	
	/**
	 * Merges the records in Users.bin into userList, creating the list if needed. Records already
	 * held are skipped, so repeated calls (getShwonUserList and changeUser call this every time)
	 * add nothing unless the file changed. A missing or empty file leaves the list as is.
	 */
	private static void initUserList(){
		String fileUser=mBasePath+USERS;
		if(userList==null){
			userList=new ArrayList<String>();
		}
			
		if(DzFile.exists(fileUser)){
			String strUser=DzFile.loadString(fileUser);
			if(!DzString.isEmpty(strUser)){
				String[] arr=strUser.split(GAP);
				for(String user:arr){
					if(!userList.contains(user)){
						userList.add(user);
					}
				}
			}
		}
	}
	
	/**
	 * 获取用户得标签列表
	 * @param user 用户姓名
	 */
	public static List<LabelInfo> getLabelInfoList(String user){
		String fileLable=getUserLabelFilePath(user);
		String json=DzFile.loadString(fileLable);
		// A missing or unparsable group file parses to null, and the method then returns null
		// rather than an empty list.
		LabelsManager.LabelInfos labelInfos=LabelsManager.LabelInfos.parse(json, LabelsManager.LabelInfos.class);
		if(labelInfos!=null){
			List<LabelInfo> labels=labelInfos.items;
			List<LabelInfo> newLabels=new ArrayList<>();
			boolean hasExisting=false;
			for (LabelInfo l:labels){
				// Each entry is copied into a new LabelInfo bound to sLocalLabels, so getFileName
				// resolves against the local label store, and entries whose template file is gone
				// are dropped.
				LabelInfo newInfo=new LabelInfo(LabelsManager.sLocalLabels);
				newInfo.template=l.template;
				newInfo.fileName=l.fileName;
				newInfo.labelName=l.labelName;
				newInfo.internationalName=l.internationalName;
				newInfo.labelWidth=l.labelWidth;
				newInfo.labelHeight=l.labelHeight;
				newInfo.orientation=l.orientation;
				newInfo.gapType=l.gapType;
				newInfo.printDarkness=l.printDarkness;
				newInfo.dataFile=l.dataFile;
				newInfo.lastModified=l.lastModified;
				newInfo.fileSize=l.fileSize;
				newInfo.labelVersion=l.labelVersion;
				newInfo.labelVersionL=l.labelVersionL;
				newInfo.labelFlag=l.labelFlag;
				newInfo.labelState=l.labelState;
				newInfo.labelType=l.labelType;
				newInfo.userTemplateFlag=l.userTemplateFlag;
				newInfo.isSelect=l.isSelect;
				if(DzFile.exists(newInfo.getFileName())){
					newLabels.add(newInfo);
					hasExisting=true;
				}
			}
			// When no template survives, the file is not rewritten and an empty list is returned.
			if(hasExisting){//只保存模板文件仍存在的标签信息
				LabelsManager.LabelInfos existingInfos=new LabelsManager.LabelInfos();
				existingInfos.fileVersion=labelInfos.fileVersion;
				existingInfos.items=newLabels;
				DzFile.saveString(fileLable,existingInfos.toString());
			}
			return newLabels;
		}
		return null;
	}
	
	/**
	 * 获取所有标签列表
	 */
	public static List<LabelInfo> getAllLabelInfoList(){
		return LabelsManager.sLocalLabels.getLabels();
	}
	
	/**
	 * 获取所有未分组标签列表
	 */
	public static List<LabelInfo> getNoGroupLabelInfoList(){
		// Returns null when there are no local labels; otherwise it works on a copy so the store's
		// own list is not changed.
		List<LabelInfo> labels=getAllLabelInfoList();
		if(labels==null||labels.size()==0){
			return null;
		}else{
			List<LabelInfo> newLabels=new ArrayList<>(labels);
			if(newLabels.size()==0){
				return null;
			}
			// Only groups shown in the current language are subtracted, each group label removing
			// one entry with the same template; e.g. labels A, B, C with one group holding B give
			// A, C.
			List<String> userList = getShwonUserList();
			if(userList.size()==0){//没有群组返回所有数据
				return newLabels;
			}
			for(String user:userList){
				List<LabelInfo> groupLabels=getLabelInfoList(user);
				if(groupLabels!=null){
					for(LabelInfo group:groupLabels){
						removeLabelInfoFromList(newLabels,group);
					}
				}
			}
			return newLabels;
		}
	}
	
	/**
	 * 从列表中移除某标签
	 */
	private static void removeLabelInfoFromList(List<LabelInfo> labelInfos,LabelInfo removeLabel){
		// Removes only the first entry whose template equals removeLabel's, then stops.
		if(labelInfos==null||removeLabel==null){
			return;
		}
		List<LabelInfo> newLabels=new ArrayList<>(labelInfos);
		for(LabelInfo lab: newLabels){
			if(DzString.equals(lab.template,removeLabel.template)){
				labelInfos.remove(lab);
				return;
			}
		}
	}
	
	
	/**
	 * 添加本地用户组
	 * @param userName 标签文件名,中文名称，即不带路径的文件名
	 */
	public static void addUser(String userName, OnOptionResultListener optionResultListener){
		// Makes sure the backing list exists; the duplicate check below compares only against
		// names in the current language.
		if(userList==null){
			initUserList();
			if(userList==null){
				return;
			}
		}
		if(DzString.isEmpty(userName)){
			ToastUtils.show(ResourceUtils.getString(R.string.wd_local_group_enter_name));
			return;
		}
		List<String> userList = getShwonUserList();
		if(userList.size()>0){
			if(userList.contains(userName)){
				ToastUtils.show(ResourceUtils.getString(R.string.wd_local_group_same_name));
				return;
			}
		}
		//用户名称有固定格式，根据固定格式转化为指定规则名称
		String addUserName = String.format(ResourceUtils.getString(R.string.create_local_user_groupname_f),userName,userName,userName
				,userName,userName,userName,userName,userName,
				userName,userName,userName,userName,userName,
				userName,userName);
		// The record comes from a resource pattern filled with the entered name in all fifteen
		// arguments; it is appended, saved, and announced with WhatLocalUserAdded before the
		// callback runs.
		LocalUserManager.userList.add(addUserName);
		saveUserInfo();
		LabelsManager.sLocalLabels.piLabelChanged.sendCode(WhatLocalUserAdded);
		if(optionResultListener!=null){
			optionResultListener.onResult();
		}
	}
	
	/**
	 * 删除本地用户以及其群组中的标签
	 * @param userName 标签文件名,中文名称，即不带路径的文件名
	 */
	public static void deleteUser(String userName, OnOptionResultListener optionResultListener){
		if(userList==null){
			initUserList();
			if(userList==null){
				return;
			}
		}
		//用户名称有固定格式，根据固定格式转化为指定规则名称
		String deleteUserName = String.format(ResourceUtils.getString(R.string.create_local_user_groupname_f),userName,userName,userName
				,userName,userName,userName,userName,userName,
				userName,userName,userName,userName,userName,
				userName,userName);
		// The record is removed only if the stored text equals the formatted text exactly; if
		// nothing matches, the list is unchanged but is still saved.
		userList.remove(deleteUserName);
		saveUserInfo();
		// This path uses userName directly, not the 'zh=' name that getUserLabelFilePath resolves.
		String filePath = FilePathManager.sLocalPath+userName+USER_LABEL_FILE;
		DzFile.delete(filePath);
		if(optionResultListener!=null){
			optionResultListener.onResult();
		}
		// The callback runs before WhatLocalUserDeleted is sent, the reverse of addUser's order.
		LabelsManager.sLocalLabels.piLabelChanged.sendCode(WhatLocalUserDeleted);
	}
	
	/**
	 * 修改本地用户组名
	 * @param oldUserName 标签文件名,中文名称，即不带路径的原有文件名
	 * @param newUserName 标签文件名,中文名称，即不带路径的新文件名
	 */
	public static void changeUser(String oldUserName, String newUserName, OnOptionResultListener optionResultListener){
		if(DzString.isEmpty(newUserName)){
			ToastUtils.show(ResourceUtils.getString(R.string.wd_local_group_enter_name));
			return;
		}
		List<String> userList = getShwonUserList();
		if(userList.size()>0){
			if(userList.contains(newUserName)){
				ToastUtils.show(ResourceUtils.getString(R.string.wd_local_group_same_name));
				return;
			}
		}
		// An empty old name ends the call with only the callback: no move, no save, no broadcast.
		if(DzString.isEmpty(oldUserName)){
			if(optionResultListener!=null){
				optionResultListener.onResult();
			}
			return;
		}
		// Reloads from Users.bin before searching; an empty list again ends with only the
		// callback.
		initUserList();
		if(LocalUserManager.userList==null || LocalUserManager.userList.size()==0){
			if(optionResultListener!=null){
				optionResultListener.onResult();
			}
			return;
		}
		String oldUserNameStr = null;
		// Looks for a record in which any entry's fourth '/'-part equals oldUserName. The break
		// leaves only the inner loop, so if several records match, the last one wins. Each entry
		// needs at least four parts, or parts[3] throws.
		for(String record:LocalUserManager.userList){
			String[] split = record.split("[|]=[|]");
			for(String user:split){
				String[] parts = user.split("/");
				String localUser = parts[3];
				if(DzString.equals(localUser, oldUserName)){
					oldUserNameStr=record;
					break;
				}
			}
		}
		// The group's label file is moved to the same folder under newUserName before the record
		// is edited.
		String oldDataPath = getUserLabelFilePath(oldUserName);
		String newDataPath = DzFile.getFilePath(oldDataPath)+newUserName+USER_LABEL_FILE;
		DzFile.move(oldDataPath,newDataPath);
		//1、旧标签文件重命名
		//2、记录中用户名称修改
		//3、保存配置
		//4、广播
		if(!TextUtils.isEmpty(oldUserNameStr)){
			// String.replace changes every '/oldName' in the record, so all language entries using
			// the old name are renamed, e.g. '.../Shop' becomes '.../Office'. The record is put
			// back at the same index, so list order is kept.
			String newUserNameStr= oldUserNameStr.replace("/"+oldUserName,"/"+newUserName);
			int index=LocalUserManager.userList.indexOf(oldUserNameStr);
			LocalUserManager.userList.remove(index);
			LocalUserManager.userList.add(index,newUserNameStr);
			saveUserInfo();
		}
		
		LabelsManager.sLocalLabels.piLabelChanged.sendCode(WhatLocalUserChanged);
		if(optionResultListener!=null){
			optionResultListener.onResult();
		}
	}

	public static void saveUserInfo(){
		// An empty list joins to an empty string, in which case the file is deleted rather than
		// left empty.
		String save=TextUtils.join(GAP, LocalUserManager.userList);
		if(DzString.isEmpty(save)){
			DzFile.delete(mBasePath+USERS);
		}else{
			DzFile.saveString(mBasePath+USERS, save);
		}
		
	}
	
	
	/**
	 * 添加标签到用户组中
	 * @param labelInfo 要添加的标签
	 * @param userName 组名,中文名称
	 */
	public static void addLabelInfoToUser(LabelInfo labelInfo, String userName){
		if(labelInfo==null || DzString.isEmpty(userName)){
			return;
		}
		String fileLable=getUserLabelFilePath(userName);
		String json=DzFile.loadString(fileLable);
		LabelsManager.LabelInfos labelInfos=LabelsManager.LabelInfos.parse(json, LabelsManager.LabelInfos.class);
		// A missing or unparsable group file starts a new set at file version 1.4. The label is
		// then appended without a duplicate check, and no change code is sent.
		if(labelInfos==null || labelInfos.items==null){
			labelInfos=new LabelsManager.LabelInfos();
			labelInfos.fileVersion="1.4";
			labelInfos.items=new ArrayList<>();
		}
		labelInfos.items.add(labelInfo);
		DzFile.saveString(fileLable, labelInfos.toString());
	}
	
	/**
	 * 从用户中移除标签
	 * @param labelInfo 要移除的标签
	 * @param userName 组名,中文名称
	 */
	public static void deleteLabelInfoToUser(LabelInfo labelInfo, String userName){
		if(labelInfo==null || DzString.isEmpty(userName)){
			return;
		}
		String fileLable=getUserLabelFilePath(userName);
		String json=DzFile.loadString(fileLable);
		LabelsManager.LabelInfos labelInfos=LabelsManager.LabelInfos.parse(json, LabelsManager.LabelInfos.class);
		if(labelInfos==null || labelInfos.items==null){
			return;
		}
		// Iterates a copy so entries can be removed from items, and removes every entry with the
		// same template, unlike removeLabelInfoFromList. The file is rewritten and
		// WhatLocalUserChanged sent even when nothing matched.
		List<LabelInfo> labelInfoList = new ArrayList<>(labelInfos.items);
		for(LabelInfo lab:labelInfoList){
			if(DzString.equals(lab.template,labelInfo.template)){
				labelInfos.items.remove(lab);
			}
		}
		DzFile.saveString(fileLable, labelInfos.toString());
		LabelsManager.sLocalLabels.piLabelChanged.sendCode(WhatLocalUserChanged);
	}
	
	
	/**
	 * 获取用户组中标签文件路径
	 * @param userName 组名,中文名称
	 */
	public static String getUserLabelFilePath(String userName){
		if(DzString.isEmpty(userName)){
			return null;
		}
		// Maps the shown name to the 'zh=' name, so a group keeps one file whatever language is
		// active.
		String userChineseName = getSimpleChineseUserName(userName);
		String userFilePath=mBasePath+userChineseName+USER_LABEL_FILE;
		return userFilePath;
	}
	
	/**
	 * 根据显示的名称，获取简体中文名称
	 * @param userName 组名
	 */
	public static String getSimpleChineseUserName(String userName){
		// Loads the list on first use. Returns null when no record holds the name or the matching
		// record has no entry containing 'zh='.
		if(userList==null){
			initUserList();
		}
		if(userList == null){
			return null;
		}
		for(String record:userList){
			// Matches the name exactly against the group name of each language entry.
			if(hasUserName(record,userName)){
				String[] split = record.split("[|]=[|]");
				for(String user:split){
					if(DzString.contains(user,"zh=")){
						String[] parts = user.split("/");
						String localUser = parts[3];
						return localUser;
					}
				}
			}
		}
		return null;
	}

	/**
	 * True when any entry of record has a fourth '/'-part exactly equal to userName; entries with
	 * fewer than four parts are skipped instead of throwing.
	 */
	private static boolean hasUserName(String record, String userName){
		for(String user:record.split("[|]=[|]")){
			String[] parts = user.split("/");
			if(parts.length>3 && DzString.equals(parts[3], userName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Reloads the records, then returns a new list of the fourth '/'-part of each entry that
	 * contains the current language code followed by '='. The match uses contains, not a prefix
	 * test. The result is never null and is empty when there are no records.
	 */
	public static List<String> getShwonUserList(){
		initUserList();
		List<String> userList =new ArrayList<>();
		if(LocalUserManager.userList==null || LocalUserManager.userList.size()==0){
			return userList;
		}
		String currentLanguage = DzApplication.getActualLanguage().code;
		for(String record:LocalUserManager.userList){
			String[] split = record.split("[|]=[|]");
			for(String user:split){
				if(DzString.contains(user,currentLanguage+"=")){
					String[] parts = user.split("/");
					String localUser = parts[3];
					userList.add(localUser);
				}
			}
		}
		return userList;
	}

	
}
