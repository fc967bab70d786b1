/*
 * Defines the reply types, each carrying a `WsResponseCode`. `Error` adds a message and renders
 * `{"suc":false,"code":...,"msg":...}`. `Suc` always uses `SUCCESS` plus an id and renders
 * `{"suc":true,"id":...}`. Both build their text through `DtoJsonConvert`, so the JSON only
 * appears when `toString` is called.
 */
package com.XXX.data_ws.dto;

/**
 * WsFileTrans响应类
 * 该类由本服务器返回给客户端
 */
public abstract class WsFileTransResponse {

    protected WsResponseCode code;

    public WsResponseCode getCode() {
        return code;
    }

    public void setCode(WsResponseCode code) {
        this.code = code;
    }

    public WsFileTransResponse(WsResponseCode code) {
        this.code = code;
    }

    /**
     * 请求处理异常响应
     */
    public static final class Error extends WsFileTransResponse{

        protected String msg;

        public Error(WsResponseCode code, String msg) {
            super(code);
            this.msg = msg;
        }

        @Override
        public String toString(){
            DtoJsonConvert dto = new DtoJsonConvert();
            // The code is written by its constant name in quotes. A null `msg` becomes the quoted
            // text `"null"`.
            dto.addToJson("suc", false)
                    .addToJson("code", code.name())
                    .addToJson("msg", msg);
            return dto.toString();
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static final class Suc extends WsFileTransResponse{

        private Integer id;

        public Suc(Integer id) {
            // A success reply cannot carry any other code.
            super(WsResponseCode.SUCCESS);
            this.id = id;
        }

        @Override
        public String toString(){
            DtoJsonConvert dto = new DtoJsonConvert();
            // An id of 7 gives `{"suc":true,"id":7}`, and a null id gives
            // `{"suc":true,"id":null}`.
            dto.addToJson("suc", true)
                    .addToJson("id", id);
            return dto.toString();
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }
    }

}
