/*
 * Declares two JSON-mapped data classes nested in an interface: template identifiers, extended by
 * the print record with client, app and printer details plus label width, total length and page
 * count.
 */
package com.syrovia.cloud.print;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

public interface Print {
	public class TemplateInfo extends Base {

        public TemplateInfo() {
		}

		@JSONField
		public String factoryID;

		@JSONField
		public String userID;

		@JSONField
		public String templateID;
	}

	/**
	 * Inherits the factory, user and template IDs, so a print record carries them along with its
	 * own fields.
	 */
	public class PrintInfo extends TemplateInfo {

        public PrintInfo() {
		}

		@JSONField
		public String clientID;

		@JSONField
		public String loginID;

		@JSONField
		public String appName;

		@JSONField
		public String appVersion;

		@JSONField
		public String printerSerialNo;

		@JSONField
		public int labelWidth;

		@JSONField
		public int totalLength;

		@JSONField
		public int pages;
	}
}
