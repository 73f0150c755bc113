/*
 * Builds a DriverBeans from six strings, copying each argument into the matching setter, and
 * returns it.
 */
package app.driver;

import android.app.Activity;

import com.solranor.fsfbase.beans.SchoolBus.DriverBeans;

public class DriverFactory {
    public DriverFactory(Activity activity) {}

    public DriverBeans createDriver(
            String name, String phone, String email, String carModel, String carColor, String carPlate) {
        DriverBeans driver = new DriverBeans();
        driver.setName(name);
        driver.setPhone(phone);
        driver.setEmail(email);
        driver.setCarModel(carModel);
        driver.setCarColor(carColor);
        driver.setCarPlate(carPlate);
        return driver;
    }
}
