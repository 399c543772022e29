/*
 * Response that carries a token and a set of OBS credential strings (obsak, obssk, obssse) inside
 * a GetToken data object, on top of the BaseResp fields.
 */
package com.huawei.hwbest.entity;

import cn.veltanix.netmaster.entity.BaseResp;

/**
 * 获取token和obs的返回结果
 */
public class TokenObsResp extends BaseResp {

    /**
     * An inner class, not a static one, so creating it in code needs an enclosing TokenObsResp, as
     * in resp.new GetToken().
     */
    public class GetToken {
        private String token;
        private String obsak;
        private String obssk;
        private String obssse;

        public String getObsak() {
            return obsak;
        }

        public String getObssk() {
            return obssk;
        }

        public String getObssse() {
            return obssse;
        }

        public String getToken() {
            return token;
        }

        public void setObsak(String obsak) {
            this.obsak = obsak;
        }

        public void setObssk(String obssk) {
            this.obssk = obssk;
        }

        public void setObssse(String obssse) {
            this.obssse = obssse;
        }

        public void setToken(String token) {
            this.token = token;
        }

    }

    /**
     * Null until setData is called, so callers must check it before reading the token.
     */
    private GetToken data;

    public GetToken getData() {
        return data;
    }

    public void setData(GetToken data) {
        this.data = data;
    }
}
