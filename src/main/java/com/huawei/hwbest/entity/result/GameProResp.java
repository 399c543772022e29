/*
 * Response body for a game test, extending BaseResp with a data block that reports status,
 * progress, an error message and a result. The result holds the game name, the service IP, an
 * average RTT, a list of RTT samples, a list of time strings, an overall score, a warn-out rate
 * and a list of analysis entries. Each nesting level is a static class, reached as
 * GameProResp.Data.Result.AnalRet.
 */
package com.huawei.hwbest.entity.result;

import cn.veltanix.netmaster.entity.BaseResp;

import java.util.List;

public class GameProResp extends BaseResp {
    
    /**
     * Stays null until setData is called, so readers must check it before reaching the progress or
     * the result.
     */
    private Data data;
    
    public Data getData() {
        return data;
    }
    
    public void setData(Data data) {
        this.data = data;
    }
    
    public static class Data {
        private String errorMsg;
        
        /**
         * Progress is a plain int; this class enforces no range on it.
         */
        private int progress;
        
        /**
         * Null unless setResult is called, so status and progress can be read without a result
         * being present.
         */
        private Result result;
        
        private String status;
        
        public String getErrorMsg() {
            return errorMsg;
        }
        
        public int getProgress() {
            return progress;
        }
        
        public Result getResult() {
            return result;
        }
        
        public String getStatus() {
            return status;
        }
        
        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }
        
        public void setProgress(int progress) {
            this.progress = progress;
        }
        
        public void setResult(Result result) {
            this.result = result;
        }
        
        public void setStatus(String status) {
            this.status = status;
        }
        
        public static class Result {
            /**
             * Only the two flags and the time list have setters. The other result fields have
             * getters only, so nothing in this class sets them and they keep their defaults of 0
             * or null.
             */
            private boolean isDiagnosised;
            
            private boolean failed;
            
            private float avgRtt;
            
            private List<AnalRet> analRet;
            
            private String gameName;
            
            private float overallScore;
            
            private List<Float> rtt;
            
            private String serviceIp;
            
            private List<String> time;
            
            private float warnOutRate;
            
            public List<AnalRet> getAnalRet() {
                return analRet;
            }
            
            public float getAvgRtt() {
                return avgRtt;
            }
            
            public String getGameName() {
                return gameName;
            }
            
            public float getOverallScore() {
                return overallScore;
            }
            
            public List<Float> getRtt() {
                return rtt;
            }
            
            public String getServiceIp() {
                return serviceIp;
            }
            
            public List<String> getTime() {
                return time;
            }
            
            public float getWarnOutRate() {
                return warnOutRate;
            }
            
            /**
             * The boolean getters use the is prefix: isDiagnosised reads the field of the same
             * name, and isFailed reads failed.
             */
            public boolean isDiagnosised() {
                return isDiagnosised;
            }
            
            public boolean isFailed() {
                return failed;
            }
            
            public void setDiagnosised(boolean diagnosised) {
                isDiagnosised = diagnosised;
            }
            
            public void setFailed(boolean failed) {
                this.failed = failed;
            }
            
            public void setTime(List<String> time) {
                this.time = time;
            }
            
            /**
             * Pairs a type string with kqi and mos floats. Unlike Result, all three fields here
             * have setters.
             */
            public static class AnalRet {
                private float kqi;
                
                private float mos;
                
                private String type;
                
                public float getKqi() {
                    return kqi;
                }
                
                public float getMos() {
                    return mos;
                }
                
                public String getType() {
                    return type;
                }
                
                public void setKqi(float kqi) {
                    this.kqi = kqi;
                }
                
                public void setMos(float mos) {
                    this.mos = mos;
                }
                
                public void setType(String type) {
                    this.type = type;
                }
            }
        }
    }
}
