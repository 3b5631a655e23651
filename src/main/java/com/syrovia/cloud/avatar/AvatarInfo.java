/*
 * Holds one target's avatar list as mapped from JSON by fastjson annotations, plus the payloads
 * returned when an avatar is used or deleted. Each type implements compareTo from Base.CBase and
 * answers Equal, ContentChanged or BothChanged. AvatarInfo compares the target id first, then the
 * list length, then each Avatar pair in order. appendAvatar and removeAvatar never write into the
 * existing array: they build a new one and replace the field, so a caller still holding the old
 * array sees no change.
 */
package com.syrovia.cloud.avatar;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvatarInfo extends Base.CBase {

    /**
     * Avatar list for the target. It may be null after parsing; compareTo treats null like an
     * empty list, and the edit methods handle it too.
     */
    @JSONField
    public Avatar[] avatars;

    @JSONField
    public String targetID;

    /**
     * 追加一个头像
     *
     * @param avatar
     */
    public void appendAvatar(Avatar avatar) {
        // A null avatar is ignored, so this method never adds a null entry to the array.
        if (avatar == null) return;
        if (avatars == null || avatars.length == 0) {
            avatars = new Avatar[]{avatar};
        } else {
            // Grows the array by one slot and keeps the order. For example, 3 entries are copied
            // into a 4-slot array and the new avatar goes at index 3.
            Avatar[] temp = new Avatar[avatars.length + 1];
            System.arraycopy(avatars, 0, temp, 0, avatars.length);
            temp[avatars.length] = avatar;
            avatars = temp;
        }
    }

    @Override
    public Base.CResult compareTo(Base.CBase where) {
        if (where instanceof AvatarInfo) {
            AvatarInfo to = (AvatarInfo) where;
            // A different target counts as ContentChanged before any avatar is checked.
            // TextUtils.equals treats two nulls as equal.
            if (!TextUtils.equals(targetID, to.targetID)) {
                return Base.CResult.ContentChanged;
            }
            // A null avatar array is treated as an empty one.
            int length = avatars == null ? 0 : avatars.length;
            if (length != (to.avatars == null ? 0 : to.avatars.length)) {
                // A length mismatch, such as 2 avatars against 3, is reported as BothChanged
                // rather than ContentChanged.
                return Base.CResult.BothChanged;
            }
            for (int i = 0; i < length; i++) {
                // The first result that is not Equal is returned as it is. Order therefore
                // matters: the same avatars in a different order compare as ContentChanged.
                Base.CResult result = avatars[i].compareTo(to.avatars[i]);
                if (result != Base.CResult.Equal) {
                    return result;
                }
            }
            return Base.CResult.Equal;
        }
        // Any other type, including null, fails instanceof and yields BothChanged.
        return Base.CResult.BothChanged;
    }


    /**
     * 移除指定id的头像
     *
     * @param ids
     */
    public void removeAvatar(int[] ids) {
        if (ids == null || ids.length == 0) return;
        if (avatars == null || avatars.length == 0) return;
        // The ids are boxed into a list so that contains can match avatar.id after autoboxing.
        // Duplicate ids in the input change nothing.
        List<Integer> idList = new ArrayList<>();
        for (int id : ids) {
            idList.add(id);
        }
        // The first pass counts survivors to size the new array. For example, avatars 10, 11 and
        // 12 with ids {11} give number 2.
        int number = 0;
        for (Avatar avatar : avatars) {
            if (idList.contains(avatar.id)) {
                continue;
            }
            number++;
        }
        // If every avatar is removed, the result is an empty array, not null.
        if (number == 0) {
            avatars = new Avatar[0];
            return;
        }
        // If no id matched, the existing array is kept as it is.
        if (number == avatars.length) {
            return;
        }

        Avatar[] temp = new Avatar[number];
        int index = 0;
        // The second pass copies the survivors in their original order. When it ends, index equals
        // number.
        for (Avatar avatar : avatars) {
            if (idList.contains(avatar.id)) {
                continue;
            }
            temp[index] = avatar;
            index++;
        }
        avatars = temp;
    }

    /**
     * 头像信息
     */
    public static class Avatar extends Base.CBase {
        @JSONField
        public int id;

        @JSONField
        public String xmversion;

        @Override
        public Base.CResult compareTo(Base.CBase where) {
            if (where instanceof Avatar) {
                Avatar avatar = (Avatar) where;
                // Equal only when both the id and xmversion match. AvatarManager uses xmversion as
                // the cached image's file name.
                if (id == avatar.id && TextUtils.equals(xmversion, avatar.xmversion)) {
                    return Base.CResult.Equal;
                }
                return Base.CResult.ContentChanged;
            }
            return Base.CResult.BothChanged;
        }
    }

    public static class Avatars extends ApiResult.VersionItems<Avatar> {

    }

    public static class UseAvatarResult extends Base.CBase {
        @JSONField
        public String targetID;

        @JSONField
        public int avatarID;

        @JSONField
        public String xmversion;

        @Override
        public Base.CResult compareTo(Base.CBase where) {
            if (where instanceof UseAvatarResult) {
                UseAvatarResult useAvatarResult = (UseAvatarResult) where;
                // All three fields must match for Equal. Any difference gives ContentChanged.
                if (TextUtils.equals(targetID, useAvatarResult.targetID)
                        && (avatarID == useAvatarResult.avatarID)
                        && TextUtils.equals(xmversion, useAvatarResult.xmversion)
                ) {
                    return Base.CResult.Equal;
                }
                return Base.CResult.ContentChanged;
            }
            return Base.CResult.BothChanged;
        }
    }

    public static class DeleteAvatarResult extends Base.CBase {
        @JSONField
        public String targetID;

        /**
         * Ids the server reports as deleted. AvatarManager treats a null or empty array as a
         * failed delete.
         */
        @JSONField
        public int[] avatars;

        @Override
        public Base.CResult compareTo(Base.CBase where) {
            if (where instanceof DeleteAvatarResult) {
                DeleteAvatarResult useAvatarResult = (DeleteAvatarResult) where;
                // Arrays.equals compares element by element in order, so {10, 11} and {11, 10}
                // differ. Two null arrays count as equal.
                if (TextUtils.equals(targetID, useAvatarResult.targetID)
                        && Arrays.equals(avatars, useAvatarResult.avatars)
                ) {
                    return Base.CResult.Equal;
                }
                return Base.CResult.ContentChanged;
            }
            return Base.CResult.BothChanged;
        }
    }
}
