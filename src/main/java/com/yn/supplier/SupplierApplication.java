/*
 * Boots the Spring application; @SpringBootApplication turns on auto-configuration and component
 * scanning from this package down.
 */
package com.yn.supplier;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SupplierApplication {

    public static void main(String[] args) {
        SpringApplication.run(SupplierApplication.class, args);
    }
}
