// Stand-in for afinal's FinalHttp (not served): only a field's type in the share screens.
package net.tsz.afinal;

public class FinalHttp {
}
