package com.valdanix.hs.supermap;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Component scanning covers this package and its subpackages only.
 */
@SpringBootApplication
public class EditApplication {

    public static void main(String[] args) {
        SpringApplication.run(EditApplication.class, args);
    }
}
