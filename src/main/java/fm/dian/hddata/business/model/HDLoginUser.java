/*
 * Extends HDUser with the login type, account id, confirmation code and password. It adds no
 * Parcel methods, so the inherited ones carry only the HDUser fields, and toString leaves the
 * password out.
 */
package fm.dian.hddata.business.model;

public final class HDLoginUser extends HDUser{

    private static final long serialVersionUID = -6710912528122444867L;

    public HDDataTypeEnum.HDUserLoginType loginType;

    public String account_id;

    public String confirmationCode;

    public String password;

    @Override
    public String toString() {
        return "HDLoginUser ["+super.toString()+", loginType=" + loginType + ", account_id="
                + account_id + ", confirmationCode=" + confirmationCode
                + "]";
    }


}
