package com.studio.xlauncher.retrofit.entity;

/**
 * Common part of every backend answer: {"result": 1, "err": {"code": -115}}.
 * result 1 means success; on failure err carries the error code.
 */
public class BaseModel {

    private int result;
    private Err err;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Err getErr() {
        return err;
    }

    /**
     * Error part of an answer.
     */
    public static class Err {
        private int code;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "Err{" + "code=" + code + '}';
        }
    }
}
