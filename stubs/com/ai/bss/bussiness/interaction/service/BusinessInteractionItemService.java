// Stand-in for the platform's business interaction module: keeps the audit records.
package com.ai.bss.bussiness.interaction.service;

import com.ai.bss.business.interaction.model.BusinessInteractionItem;

public interface BusinessInteractionItemService {

	BusinessInteractionItem saveBusinessInteractionItem(BusinessInteractionItem businessInteractionItem);
}
