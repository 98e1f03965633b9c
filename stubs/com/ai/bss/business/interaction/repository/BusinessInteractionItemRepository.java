// Stand-in for the platform's business interaction module: storage of the audit records.
package com.ai.bss.business.interaction.repository;

import com.ai.bss.business.interaction.model.BusinessInteractionItem;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BusinessInteractionItemRepository extends JpaRepository<BusinessInteractionItem, Long> {
}
