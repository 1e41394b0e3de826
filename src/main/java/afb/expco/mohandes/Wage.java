package afb.expco.mohandes;

import afb.expco.job.vakil.Functions;
import java.text.DecimalFormat;

/**
 *
 * محاسبه حقوق قابل پرداخت مهندسان
 */
public class Wage {

    /**
     *
     * The Year Of the wage that calculated
     */
    private int year;

    /**
     *
     * Area of the project that wage calculated
     */
    double meter;

    /**
     *
     * Type of the Building to determine the
     * Correct rates value of engineering fee
     * of bulding
     */
    private int building_type;
    private int bulding_category;

    /**
     *  Practice method of engineering fee in the year 94
     */
    private int[] price_per_meter_94 = {6566800, 7150400, 8219000, 9042000, 9865000, 11086900, 11916000};

    /**
     *
     * Right of building watcher
     */
    private int[] watcher_rights_94 = {150380, 168752, 203831, 233309, 285098, 311543, 327715};

    /**
     *
     * Right of building designer
     */
    private int[] design_rights_94 = {123455, 138000, 166845, 190807, 232814, 254998, 268130};

    /**
     *
     * Building watchers fee percents to calculate the
     * engineering fee
     */
    private float[][] watchers_percent_94 = {
        {6f, 43f, 35f, 10f, 6f},
        {7f, 36f, 34f, 15f, 8f},
        {8f, 34f, 32f, 15.5f, 10.5f},
        {9f, 31f, 30.5f, 18.5f, 11f},};

    /**
     * Every row of these percent tables sums to 100, for example 6 + 43 + 35 + 10 + 6. The
     * designer rows equal the watcher rows. The row index is bulding_category - 1 and the column
     * is the role.
     */
    private float[][] Designers_percent_94 = {
        {6f, 43f, 35f, 10f, 6f},
        {7f, 36f, 34f, 15f, 8f},
        {8f, 34f, 32f, 15.5f, 10.5f},
        {9f, 31f, 30.5f, 18.5f, 11f},};

    private float[][] stages_94 = {
        {50f, 10f, 10f, 10f, 10f, 10f},
        {50f, 10f, 10f, 10f, 10f, 10f},};
    /**
     *  Practice method of engineering fee in the year 95
     */
    private int[] price_per_meter_95 = {7735044, 8169696, 10055817, 11448161, 12685800, 14464906, 16244012};
    private int[] watcher_rights_95 = {177137, 192805, 249384, 295363, 366620, 406464, 446710};
    private int[] design_rights_95 = {145423, 157675, 204133, 241556, 299385, 332693, 365490};

    private float[][] watchers_percent_95 = {
        {6f, 43f, 35f, 10f, 6f},
        {7f, 36f, 34f, 15f, 8f},
        {8f, 34f, 32f, 15.5f, 10.5f},
        {9f, 31f, 30.5f, 18.5f, 11f},};

    private float[][] Designers_percent_95 = {
        {6f, 43f, 35f, 10f, 6f},
        {7f, 36f, 34f, 15f, 8f},
        {8f, 34f, 32f, 15.5f, 10.5f},
        {9f, 31f, 30.5f, 18.5f, 11f},};

    private float[][] stages_95 = {
        {50f, 10f, 10f, 10f, 10f, 10f},
        {50f, 10f, 10f, 10f, 10f, 10f},};

    /**
     *  Practice method of engineering fee in the year 96
     */
    private int[] price_per_meter_96 = {8431415, 8904968, 10960840, 12478495, 13827522, 15766747, 17705973};
    private int[] watcher_rights_96 = {193079, 210157, 271828, 321945, 399615, 443045, 486914};
    private int[] design_rights_96 = {158510, 171865, 222505, 263296, 326329, 362635, 398384};

    private float[][] watchers_percent_96 = {
        {6f, 43f, 35f, 10f, 6f},
        {7f, 36f, 34f, 15f, 8f},
        {8f, 34f, 32f, 15.5f, 10.5f},
        {9f, 31f, 30.5f, 18.5f, 11f},};

    private float[][] Designers_percent_96 = {
        {6f, 43f, 35f, 10f, 6f},
        {7f, 36f, 34f, 15f, 8f},
        {8f, 34f, 32f, 15.5f, 10.5f},
        {9f, 31f, 30.5f, 18.5f, 11f},};

    private float[][] stages_96 = {
        {50f, 10f, 10f, 10f, 10f, 10f},
        {50f, 10f, 10f, 10f, 10f, 10f},};

    /**
     *  Practice method of engineering fee in the year 97
     */
    private int[] price_per_meter_97 = {8431415, 8904968, 10960840, 12478495, 13827522, 15766747, 17705973};
    /**
     * The year-97 tables hold the same values as the year-96 tables.
     */
    private int[] watcher_rights_97 = {193079, 210157, 271828, 321945, 399615, 443045, 486914};
    private int[] design_rights_97 = {158510, 171865, 222505, 263296, 326329, 362635, 398384};

    private float[][] watchers_percent_97 = {
        {6f, 43f, 35f, 10f, 6f},
        {7f, 36f, 34f, 15f, 8f},
        {8f, 34f, 32f, 15.5f, 10.5f},
        {9f, 31f, 30.5f, 18.5f, 11f},};

    private float[][] Designers_percent_97 = {
        {6f, 43f, 35f, 10f, 6f},
        {7f, 36f, 34f, 15f, 8f},
        {8f, 34f, 32f, 15.5f, 10.5f},
        {9f, 31f, 30.5f, 18.5f, 11f},};

    private float[][] stages_97 = {
        {50f, 10f, 10f, 10f, 10f, 10f},
        {50f, 10f, 10f, 10f, 10f, 10f},};

    /**
     *  Value of watcher rights in terms of engineering
     */
    private double return_watcher_value = 0;
    /**
     *   Value of designer rights in terms of engineering
     */
    private double return_design_value = 0;

    /**
     * The pattern rounds to a whole number with grouping separators. DecimalFormat rounds
     * half-even and takes the separator from the default locale.
     */
    DecimalFormat df = new DecimalFormat("#,###");

    public Wage(int y, int bt, double m) {

        this.year = y;
        this.meter = m;
        this.building_type = bt;
        // bulding_category is used 1-based on the four-row percent tables, so the detail and
        // percent methods need it between 1 and 4.
        bulding_category = Functions.getBuildingCategoryIdByIndex(bt);

        // Fees are computed once here. Later changes to the package-visible meter field do not
        // reach them, but the detail methods read meter again, so the two can disagree.
        this.calcWage();
    }

    /**
     * Calculation engineering fee based on year that selected and construction
     * area of building
     */
    private void calcWage() {
        // A year other than 94 to 97 matches no branch and leaves both fees at 0; the other
        // methods then return zeros as well.
        if (year == 94) {

            // building_type is 1-based over the seven rate columns; values outside 1 to 7 throw
            // here, and so from the constructor. The int rate times the double area is computed in
            // double, so large areas do not overflow int.
            this.return_design_value = this.design_rights_94[building_type - 1] * meter;
            this.return_watcher_value = this.watcher_rights_94[building_type - 1] * meter;

        } else if (year == 95) {

            this.return_design_value = this.design_rights_95[building_type - 1] * meter;
            this.return_watcher_value = this.watcher_rights_95[building_type - 1] * meter;
        } else if (year == 96) {
            this.return_design_value = this.design_rights_96[building_type - 1] * meter;
            this.return_watcher_value = this.watcher_rights_96[building_type - 1] * meter;
        } else if (year == 97) {
            this.return_design_value = this.design_rights_97[building_type - 1] * meter;
            this.return_watcher_value = this.watcher_rights_97[building_type - 1] * meter;
        }
    }

    /**
     * getting engineering fee rates of building
     *
     * @return Total engineering fee
     */
    public double getTotalRights() {
        // Sum of the unrounded designer and watcher fees; only the string forms round.
        return this.return_design_value + this.return_watcher_value;
    }

    /**
     *  Getting Engineering Fee of Building Watcher
     * @return Engineering Fee of Building Watcher
     */
    public double getWatherRight() {
        return this.return_watcher_value;
    }

    /**
     * getting Engineering Fee of Designer
     * @return Engineering Fee of Designer
     */
    public double getDesignerRight() {
        return return_design_value;
    }

    /**
     * getting total Engineering Fee
     * after format as string
     * @return  total Engineering Fee as a string
     */
    public String getTotalRightsToString() {
        return df.format(this.return_design_value + this.return_watcher_value);
    }

    /**
     * getting Engineering Fee of Building Watcher
     * after format as string
     * @return Engineering Fee of Building Watcher as String
     */
    public String getWatherRightToString() {
        return df.format(this.return_watcher_value);
    }

    /**
     * getting Engineering Fee of Designer
     * after format as string
     * @return  Engineering Fee of Designer as String
     */

    public String getDesignerRightToString() {
        return df.format(this.return_design_value);
    }

    /**
     *  the result of calculation  of engineering fee
     * @return calculation result of engineering fee
     */
    @Override
    public String toString() {
        // Gives the same text as getTotalRightsToString.
        return df.format(this.return_design_value + this.return_watcher_value);
    }

    /**
     *  Getting share of each 5 roles in terms of engineering fee
     * of building Watcher
     * @return share of each 5 roles in terms of engineering fee
     * of building Watcher
     */
    public double[] getWatchersRightDetails() {
        // Starts at zeros, which is what a year outside 94 to 97 returns.
        double[] wr = {0, 0, 0, 0, 0};

        if (this.year == 94) {
            for (int i = 0; i < 5; i++) {

                // Each share is meter times role percent times the per-meter watcher rate, divided
                // by 100 and floored per role, so the five shares can total slightly less than the
                // watcher fee. With year 94, type 1, category 1 and 100 meters the first share is
                // 100 * 6 * 150380 / 100 = 902280.
                wr[i] = Math.floor((meter * watchers_percent_94[bulding_category - 1][i] * this.watcher_rights_94[building_type - 1]) / 100);
            }
        } else if (this.year == 95) {
            for (int i = 0; i < 5; i++) {
                wr[i] = Math.floor((meter * watchers_percent_95[bulding_category - 1][i] * this.watcher_rights_95[building_type - 1]) / 100);
            }
        } else if (this.year == 96) {
            for (int i = 0; i < 5; i++) {
                wr[i] = Math.floor((meter * watchers_percent_96[bulding_category - 1][i] * this.watcher_rights_96[building_type - 1]) / 100);
            }
        } else if (this.year == 97) {
            for (int i = 0; i < 5; i++) {
                wr[i] = Math.floor((meter * watchers_percent_97[bulding_category - 1][i] * this.watcher_rights_97[building_type - 1]) / 100);
            }
        }

        return wr;
    }

    /**
     *  Getting share of each 5 roles in terms of engineering fee
     * of building designer
     * @return share of each 5 roles in terms of engineering fee
     * of building designer
     */
    public double[] getDesignersRightDetails() {
        double[] wr = {0, 0, 0, 0, 0};

        if (this.year == 94) {
            for (int i = 0; i < 5; i++) {
                wr[i] = Math.floor((meter * Designers_percent_94[bulding_category - 1][i] * this.design_rights_94[building_type - 1]) / 100);
            }
        } else if (this.year == 95) {
            for (int i = 0; i < 5; i++) {
                wr[i] = Math.floor((meter * Designers_percent_95[bulding_category - 1][i] * this.design_rights_95[building_type - 1]) / 100);
            }
        } else if (this.year == 96) {
            for (int i = 0; i < 5; i++) {
                wr[i] = Math.floor((meter * Designers_percent_96[bulding_category - 1][i] * this.design_rights_96[building_type - 1]) / 100);
            }
        } else if (this.year == 97) {
            for (int i = 0; i < 5; i++) {
                wr[i] = Math.floor((meter * Designers_percent_97[bulding_category - 1][i] * this.design_rights_97[building_type - 1]) / 100);
            }
        }

        return wr;
    }

    /**
     * Calculate engineering fee of each stage (special for watcher building)
     * @return the engineering fee of each stage (bill payment )
     */
    public double[] getPayStages() {
        int area = 0;
        // Areas under 1000 meters use stage row 0, and 1000 or more use row 1. Both rows hold the
        // same six values, summing to 100.
        if (meter < 1000) {
            area = 0;
        } else {
            area = 1;
        }

        double[] sr = {0, 0, 0, 0, 0, 0};

        if (this.year == 94) {
            for (int i = 0; i < 6; i++) {
                // With a watcher fee of 15038000 the first stage is 7519000 and each of the other
                // five is 1503800; each stage is floored separately.
                sr[i] = Math.floor(return_watcher_value * stages_94[area][i] / 100);
            }
        } else if (this.year == 95) {
            for (int i = 0; i < 6; i++) {
                sr[i] = Math.floor(return_watcher_value * stages_95[area][i] / 100);
            }
        } else if (this.year == 96) {
            for (int i = 0; i < 6; i++) {
                sr[i] = Math.floor(return_watcher_value * stages_96[area][i] / 100);
            }
        } else if (this.year == 97) {
            for (int i = 0; i < 6; i++) {
                sr[i] = Math.floor(return_watcher_value * stages_97[area][i] / 100);
            }
        }

        return sr;
    }

    /**
     * Calculate share of 5 roles of engineering fee in each stage
     * (special for watcher building)
     * @param stage_id specified stage of building
     * @return  share of 5 roles of engineering fee in each stage
     * (="building watcher engineering fee"X"share of role X"X"share of stage X in total engineering fee"
     * )
     */
    public double[] getStagePercents(int stage_id) {
        int area = 0;
        if (meter < 1000) {
            area = 0;
        } else {
            area = 1;
        }

        double[] sr = {0, 0, 0, 0, 0};

        if (this.year == 94) {
            for (int i = 0; i < 5; i++) {
                // Two percentages are applied, stage and role, hence the division by 10000.
                // stage_id must be 0 to 5 or the lookup throws. A watcher fee of 15038000 with
                // stage 0 (50) and role 0 (6) gives 15038000 * 50 * 6 / 10000 = 451140.
                sr[i] = Math.floor(this.return_watcher_value * this.stages_94[area][stage_id] * watchers_percent_94[bulding_category - 1][i] / 10000);
            }
        } else if (this.year == 95) {
            for (int i = 0; i < 5; i++) {
                sr[i] = Math.floor(this.return_watcher_value * this.stages_95[area][stage_id] * watchers_percent_95[bulding_category - 1][i] / 10000);
            }
        } else if (this.year == 96) {
            for (int i = 0; i < 5; i++) {
                sr[i] = Math.floor(this.return_watcher_value * this.stages_96[area][stage_id] * watchers_percent_96[bulding_category - 1][i] / 10000);
            }
        } else if (this.year == 97) {
            for (int i = 0; i < 5; i++) {
                sr[i] = Math.floor(this.return_watcher_value * this.stages_97[area][stage_id] * watchers_percent_97[bulding_category - 1][i] / 10000);
            }
        }

        return sr;
    }

    /**
     * Getting the percentage of each role of building
     * watcher in total engineering fee
     * @return the percentage of each role of building watcher in total engineering fee
     */
    public double[] getWachersPercents() {
        double[] sr = {0, 0, 0, 0, 0};

        if (this.year == 94) {
            for (int i = 0; i < 5; i++) {
                // Copies the float percentages into a new double array, so changes by the caller
                // do not reach the table. Unknown years give all zeros.
                sr[i] = this.watchers_percent_94[bulding_category - 1][i];
            }
        } else if (this.year == 95) {
            for (int i = 0; i < 5; i++) {
                sr[i] = this.watchers_percent_95[bulding_category - 1][i];
            }
        } else if (this.year == 96) {
            for (int i = 0; i < 5; i++) {
                sr[i] = this.watchers_percent_96[bulding_category - 1][i];
            }
        } else if (this.year == 97) {
            for (int i = 0; i < 5; i++) {
                sr[i] = this.watchers_percent_97[bulding_category - 1][i];
            }
        }

        return sr;
    }

    /**
     * Getting the percentage of each role of  building designer
     * in total engineering fee
     * @return  the percentage of each role of building designer
     * in total engineering fee
     */
    public double[] getDesignersPercents() {
        double[] sr = {0, 0, 0, 0, 0};

        if (this.year == 94) {
            for (int i = 0; i < 5; i++) {
                sr[i] = this.Designers_percent_94[bulding_category - 1][i];
            }
        } else if (this.year == 95) {
            for (int i = 0; i < 5; i++) {
                sr[i] = this.Designers_percent_95[bulding_category - 1][i];
            }
        } else if (this.year == 96) {
            for (int i = 0; i < 5; i++) {
                sr[i] = this.Designers_percent_96[bulding_category - 1][i];
            }
        } else if (this.year == 97) {
            for (int i = 0; i < 5; i++) {
                sr[i] = this.Designers_percent_97[bulding_category - 1][i];
            }
        }

        return sr;
    }

}
