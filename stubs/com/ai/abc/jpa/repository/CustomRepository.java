/*
 * Stand-in for the base repository interface of the outside framework com.ai.abc, which no
 * registry serves. It adds nothing to Spring Data JPA's JpaRepository.
 */
package com.ai.abc.jpa.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface CustomRepository<T, ID> extends JpaRepository<T, ID> {
}
