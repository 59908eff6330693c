/*
 * Carries the directory entries found under the response key "obj", alongside the fields inherited
 * from BaseResult; binding that key also hands the list to the shared AsyncYellowPageService
 * instance.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brameza.ocsp.controllers.AsyncYellowPageService;

import java.util.ArrayList;
import java.util.List;

public class YellowPageResult extends BaseResult {

    @JsonProperty("obj")
    public List<YellowPage> obj;

    /**
     * Returns null if "obj" was never bound.
     */
    public List<YellowPage> getObj() {
        return obj;
    }

    @JsonProperty("obj")
    public void setObj(List<YellowPage> obj) {
        if(obj==null){
            this.obj=new ArrayList<YellowPage>();
        }else {
            this.obj=obj;
        }
        AsyncYellowPageService.getInstance().setYellowPageList(this.obj);
    }
}
