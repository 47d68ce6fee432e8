package cn.galridor.common;

/** TipToast under the name BaseSignInActivity uses. */
public class TipHelper extends TipToast {
}
