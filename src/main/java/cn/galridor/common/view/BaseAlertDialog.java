package cn.galridor.common.view;

/** BaseDialog under the name ModeChangeFragment uses. */
public abstract class BaseAlertDialog extends BaseDialog {
}
