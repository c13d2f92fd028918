package findu.mk.findu.models;

/**
 * A shop address: the typed detail (street and number), the ward, district and province names
 * with their codes, and full, the whole address as one line.
 */
public class Address {
    private String detail;
    private String ward;
    private String wardCode;
    private String district;
    private String districtCode;
    private String province;
    private String provinceCode;
    private String full;

    /**
     * Sets full from detail, ward, district and province, in that order, joined by ", ". Empty
     * parts are skipped: "12 Le Loi", "Ben Nghe", "Quan 1", "Ho Chi Minh" gives
     * "12 Le Loi, Ben Nghe, Quan 1, Ho Chi Minh".
     */
    public void createFullText() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{detail, ward, district, province}) {
            if (part != null && part.trim().length() > 0) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(part.trim());
            }
        }
        full = text.toString();
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public void setWardCode(String wardCode) {
        this.wardCode = wardCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getFull() {
        return full;
    }
}
