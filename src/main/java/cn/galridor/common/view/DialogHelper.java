package cn.galridor.common.view;

/** BaseDialog under the name BaseSignInActivity uses. */
public abstract class DialogHelper extends BaseDialog {
}
