package com.evririo.lockscreen.customization;

import java.util.concurrent.Callable;

class CustomizationInitializer implements Callable<Boolean> {

    final CustomizationService service;

    CustomizationInitializer(CustomizationService service) {
        this.service = service;
    }


    public Boolean clearConnectionTime() {
        service.customPrefs.edit().remove("last_connection_time").commit();
        return true;
    }


    @Override
    public Boolean call() throws Exception {

        return clearConnectionTime();
    }

}
