package com.quarolix.udrm.util;

/**
 * for return UDRM error .
 *
 */
public interface OnUDRMListener {

    /**
     * return UDRM error information and auxiliary information.
     * 
     * @param what
     *            error code.
     * @param extras
     *            auxiliary information.
     * @param obj
     *            error information.
     */
    public void onInfoListener(int what, int extras, Object obj);

    /**
     * return UDRM error type and error information.
     * 
     * @param what
     */
    public void onErrorListener(int what, int extras, String obj);
    
    /**
     * Every implementation must define this alongside the info and error callbacks, since the
     * interface gives no default bodies.
     */
    public void onEventListener(int which, int extras, String path);
}
