package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.URLs;

/**
 * Shows the tariff page (URLs.taerefe_url) in the same screen as the rules.
 */
public class PriceActivity extends RulesActivity {

    @Override
    protected String getPageUrl() {
        return URLs.taerefe_url;
    }

    @Override
    protected String getPageTitle() {
        return "تعرفه ها";
    }
}
