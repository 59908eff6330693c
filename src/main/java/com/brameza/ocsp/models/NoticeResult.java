/*
 * Notice list reply. The items are stored in reverse order and then passed to the shared notice
 * service.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brameza.ocsp.controllers.AsyncNoticeService;

import java.util.ArrayList;
import java.util.List;

public class NoticeResult extends BaseResult {
	@JsonProperty("obj")
	public List<Notice> obj;

	public List<Notice> getObj() {
		return obj;
	}

	@JsonProperty("obj")
	public void setObj(List<Notice> obj) {
		if (obj == null) {
			this.obj = new ArrayList<Notice>();
		} else {
			// keep the received items in reverse order
			this.obj = new ArrayList<Notice>();
			// Counts down from the last index to 0, so a received [a, b, c] is stored as [c, b, a]
			// in a new list, leaving the received list unchanged.
			for (int i = obj.size() - 1; i >= 0; i--) {
				this.obj.add(obj.get(i));
			}
		}
		AsyncNoticeService.getInstance().setNoticeList(this.obj);
	}
}
