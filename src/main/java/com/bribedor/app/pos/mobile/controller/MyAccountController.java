/*
 * Sends edited staff details to the config service in the background and applies the answer. The
 * staff object travels as the first model; the returned Staff carries both a success flag and a
 * message, and on success it becomes the stored staff in ConfigUtil and an update event is posted
 * before the message is shown.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.staff.Staff;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.pos.mobile.listener.MyAccountFragmentListener;
import com.bribedor.app.util.ConfigUtil;

import java.util.HashMap;
import java.util.Map;

public class MyAccountController extends AbstractChildListController {
    private ConfigService mConfigService;
    private Map<String, Object> mWraper;
    private final int ACTION_TYPE_CHANGE_INFORMATION = 0;

    @Override
    public void setConfigService(ConfigService configservice) {
        mConfigService = configservice;
    }

    public void createWapper() {
        if (mWraper == null) {
            mWraper = new HashMap<>();
        }
    }

    /**
     * The staff goes in as the model, so doActionBackround can take it from models[0]; the loading
     * view is turned off again in post-execute or on cancel.
     */
    public void doInputChangeAccountInformation(Staff mStaff) {
        ((MyAccountFragmentListener) mListener).showViewLoading(true);
        doAction(ACTION_TYPE_CHANGE_INFORMATION, null, mWraper, mStaff);
    }

    @Override
    public Boolean doActionBackround(int actionType, String actionCode, Map wraper, Model... models) throws Exception {
        boolean result = false;
        if (actionType == ACTION_TYPE_CHANGE_INFORMATION) {
            // Requires at least one model, the staff passed by doInputChangeAccountInformation.
            Staff mStaff = (Staff) models[0];
            wraper.put("change_information_respone", mConfigService.changeInformationStaff(mStaff));
            result = true;
        }
        return result;
    }

    @Override
    public void onActionPostExecute(boolean success, int actionType, String actionCode, Map wraper, Model... models) {
        if (success && actionType == ACTION_TYPE_CHANGE_INFORMATION) {
            Staff mStaff = (Staff) wraper.get("change_information_respone");
            // The alert below shows the returned message whether or not the change succeeded, and
            // loading is hidden in both cases.
            boolean isSuccess = mStaff.getResponeType();
            String mErrorMessage = mStaff.getErrorMessage();
            if (isSuccess) {
                ConfigUtil.setStaff(mStaff);
                ((MyAccountFragmentListener)mListener).postEventUpdateStaff();
            }
            ((MyAccountFragmentListener) mListener).showAlertRespone(mErrorMessage);
            ((MyAccountFragmentListener) mListener).showViewLoading(false);
        }
    }

    @Override
    public void onCancelledBackground(Exception exp, int actionType, String actionCode, Map wraper, Model... models) {
        super.onCancelledBackground(exp, actionType, actionCode, wraper, models);
        ((MyAccountFragmentListener) mListener).showViewLoading(false);
    }
}
