package cn.galridor.common;

/** TipToast under the name ScanCodeActivity uses. */
public class IconToast extends TipToast {
}
