package fm.dian.hddata.business.model;

public final class  HDDataTypeEnum {

    /**
     * The lowercase constant names are the exact strings that valueOf and name() use.
     */
    public  enum HDUserLoginType{
        qq,
        weixin,
        phone
    }
}
